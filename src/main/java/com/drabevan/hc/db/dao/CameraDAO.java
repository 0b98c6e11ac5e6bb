/*
 * Reads and writes rows of the CAMERA table, mapping each column to a CAMERA field by name. The
 * constructor opens the database through its own DatabaseHelper, so each instance must be closed
 * with close() once the caller is done, and no method should run after that. Writes go through wdb
 * and reads through rdb. The list queries return an empty list, not null, when nothing matches or
 * the query fails.
 */
package com.drabevan.hc.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.drabevan.hc.db.DatabaseHelper;
import com.drabevan.hc.entities.CAMERA;

import java.util.ArrayList;

public class CameraDAO {
    private DatabaseHelper dbHelper;
    private SQLiteDatabase wdb;
    /**
     * SQLiteOpenHelper normally hands back the same object from getReadableDatabase as from
     * getWritableDatabase, so rdb and wdb usually share one connection.
     */
    private SQLiteDatabase rdb;

    public CameraDAO(Context context) {
        dbHelper = new DatabaseHelper(context);
        wdb = dbHelper.getWritableDatabase();
        rdb = dbHelper.getReadableDatabase();
    }

    public void close() {
        rdb.close();
        wdb.close();
    }

    public long insertCameraToDB(CAMERA camera) {
        // Stays -1 when insert reports an error or an exception is caught; otherwise it becomes
        // the new row ID, which equals the AUTOINCREMENT ID.
        long rowID = -1;
        try {
            ContentValues cv = new ContentValues();
            // ID is left out so that AUTOINCREMENT assigns it. The PORT_INPUT and PORT_OUTPUT
            // fields are stored in the PORT_INNER and PORT_OUTNER columns, whose spelling must
            // match the schema.
            cv.put("NAME", camera.getNAME());
            cv.put("ROOM_ID", camera.getROOM_ID());
            cv.put("USER_NAME", camera.getUSER_NAME());
            cv.put("PASSWORD", camera.getPASSWORD());
            cv.put("IP", camera.getIP());
            cv.put("PORT_INNER", camera.getPORT_INPUT());
            cv.put("DNS", camera.getDNS());
            cv.put("PORT_OUTNER", camera.getPORT_OUTPUT());
            cv.put("CHANNEL", camera.getCHANNEL());
            cv.put("SUBTYPE", camera.getSUBTYPE());
            cv.put("HOME_ID", camera.getHOME_ID());
            rowID = wdb.insert("CAMERA", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowID;
    }

    public boolean updateCameraToDB(CAMERA camera) {
        ContentValues cv = new ContentValues();
        cv.put("NAME", camera.getNAME());
        cv.put("ROOM_ID", camera.getROOM_ID());
        cv.put("USER_NAME", camera.getUSER_NAME());
        cv.put("PASSWORD", camera.getPASSWORD());
        cv.put("IP", camera.getIP());
        cv.put("PORT_INNER", camera.getPORT_INPUT());
        cv.put("DNS", camera.getDNS());
        cv.put("PORT_OUTNER", camera.getPORT_OUTPUT());
        cv.put("CHANNEL", camera.getCHANNEL());
        cv.put("SUBTYPE", camera.getSUBTYPE());
        cv.put("HOME_ID", camera.getHOME_ID());
        // Overwrites every mapped column of the row whose ID matches camera.getID() and returns
        // false when no such row exists. Unlike insert, any exception here reaches the caller.
        return wdb.update("CAMERA", cv, "ID=" + camera.getID(), null) > 0;
    }

    public ArrayList<CAMERA> getCameraListById(int homeID, int roomID) {
        ArrayList<CAMERA> cameraList = new ArrayList<CAMERA>();
        // The IDs are quoted, but SQLite applies the columns' INTEGER affinity to the text
        // literals, so HOME_ID = '3' still matches a stored integer 3.
        String sql = "SELECT * FROM CAMERA WHERE HOME_ID = '" + homeID + "' AND ROOM_ID = '" + roomID + "'";
        Cursor c = null;
        try {
            c = rdb.rawQuery(sql, null);
            // An empty result skips the loop and leaves cameraList empty; the finally block closes
            // the cursor on every path, including after an exception.
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        CAMERA camera = new CAMERA();
                        // Columns are looked up by name with getColumnIndex, so the mapping does
                        // not depend on the column order of SELECT *.
                        camera.setID(c.getInt(c.getColumnIndex("ID")));
                        camera.setNAME(c.getString(c.getColumnIndex("NAME")));
                        camera.setROOM_ID(c.getInt(c.getColumnIndex("ROOM_ID")));
                        camera.setUSER_NAME(c.getString(c.getColumnIndex("USER_NAME")));
                        camera.setPASSWORD(c.getString(c.getColumnIndex("PASSWORD")));
                        camera.setIP(c.getString(c.getColumnIndex("IP")));
                        camera.setPORT_INPUT(c.getInt(c.getColumnIndex("PORT_INNER")));
                        camera.setDNS(c.getString(c.getColumnIndex("DNS")));
                        camera.setPORT_OUTPUT(c.getInt(c.getColumnIndex("PORT_OUTNER")));
                        camera.setCHANNEL(c.getInt(c.getColumnIndex("CHANNEL")));
                        camera.setSUBTYPE(c.getInt(c.getColumnIndex("SUBTYPE")));
                        camera.setHOME_ID(c.getInt(c.getColumnIndex("HOME_ID")));
                        cameraList.add(camera);
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return cameraList;
    }

    /**
     * Uses the same mapping as above but has no WHERE clause, so it returns every camera
     * regardless of home or room.
     */
    public ArrayList<CAMERA> getCameraListById() {
        ArrayList<CAMERA> cameraList = new ArrayList<CAMERA>();
        String sql = "SELECT * FROM CAMERA";
        Cursor c = null;
        try {
            c = rdb.rawQuery(sql, null);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        CAMERA camera = new CAMERA();
                        camera.setID(c.getInt(c.getColumnIndex("ID")));
                        camera.setNAME(c.getString(c.getColumnIndex("NAME")));
                        camera.setROOM_ID(c.getInt(c.getColumnIndex("ROOM_ID")));
                        camera.setUSER_NAME(c.getString(c.getColumnIndex("USER_NAME")));
                        camera.setPASSWORD(c.getString(c.getColumnIndex("PASSWORD")));
                        camera.setIP(c.getString(c.getColumnIndex("IP")));
                        camera.setPORT_INPUT(c.getInt(c.getColumnIndex("PORT_INNER")));
                        camera.setDNS(c.getString(c.getColumnIndex("DNS")));
                        camera.setPORT_OUTPUT(c.getInt(c.getColumnIndex("PORT_OUTNER")));
                        camera.setCHANNEL(c.getInt(c.getColumnIndex("CHANNEL")));
                        camera.setSUBTYPE(c.getInt(c.getColumnIndex("SUBTYPE")));
                        camera.setHOME_ID(c.getInt(c.getColumnIndex("HOME_ID")));
                        cameraList.add(camera);
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return cameraList;
    }

    public boolean isCameraExist(int cameraId) {
        boolean isExist = false;
        // Only the row count is read, so the columns returned do not matter; the ID is passed as a
        // bound argument.
        Cursor cursor = rdb.query("CAMERA", null, "ID=?", new String[]{"" + cameraId}, null, null, null);
        try {
            if (cursor != null && (cursor.getCount() > 0)) {
                isExist = true;
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    public boolean deleteCameraByIdToDB(int cameraID) {
        // True when at least one row with that ID was removed, false when none existed.
        return wdb.delete("CAMERA", "ID='" + cameraID + "'", null) > 0;
    }

    public boolean deleteAllCameraToDB() {
        // A null where clause removes every row in CAMERA.
        return wdb.delete("CAMERA", null, null) > 0;
    }
}
