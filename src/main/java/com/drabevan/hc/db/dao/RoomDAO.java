/*
 * Maps ROOM objects to and from rows of the ROOM table, with each room pointing at its floor
 * through FLOOR_ID. Inserts and deletes use the write handle, and the per-floor listing uses the
 * read handle. Both handles are opened by the constructor and released by close().
 */
package com.drabevan.hc.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabevan.hc.db.DatabaseHelper;
import com.drabevan.hc.entities.ROOM;

import java.util.ArrayList;

/**
 * Data access for the ROOM table, filled by the hub's sync. The caller must call close().
 */
public class RoomDAO {
    private DatabaseHelper dbHelper;
    private SQLiteDatabase wdb;
    private SQLiteDatabase rdb;

    public RoomDAO(Context context) {
        dbHelper = new DatabaseHelper(context);
        wdb = dbHelper.getWritableDatabase();
        rdb = dbHelper.getReadableDatabase();
    }

    public void close() {
        rdb.close();
        wdb.close();
    }

    /**
     * Returns the new row ID, or -1 if the insert fails.
     */
    public long insertRoomToDB(ROOM room) {
        // Stays -1 if the insert throws; the error is printed and swallowed.
        long rowID = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put("ID", room.getID());
            cv.put("FLOOR_ID", room.getFLOOR_ID());
            cv.put("NAME", room.getNAME());
            cv.put("_ORDER", room.get_ORDER());
            rowID = wdb.insert("ROOM", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowID;
    }

    /**
     * The rooms of one floor by _ORDER then ID; an empty list when none.
     */
    public ArrayList<ROOM> getRoomListByFloorIdFromDB(int floorId) {
        ArrayList<ROOM> roomList = new ArrayList<ROOM>();
        Cursor c = null;
        try {
            // The floor ID is bound as a string argument. Sorting by _ORDER then ID gives a stable
            // order among rooms with equal _ORDER.
            c = rdb.rawQuery("SELECT * FROM ROOM WHERE FLOOR_ID = ? ORDER BY _ORDER, ID",
                    new String[]{"" + floorId});
            while (c.moveToNext()) {
                ROOM room = new ROOM();
                room.setID(c.getInt(c.getColumnIndex("ID")));
                room.setFLOOR_ID(c.getInt(c.getColumnIndex("FLOOR_ID")));
                room.setNAME(c.getString(c.getColumnIndex("NAME")));
                room.set_ORDER(c.getInt(c.getColumnIndex("_ORDER")));
                roomList.add(room);
            }
        } catch (Exception e) {
            // A failure while reading returns the rooms collected so far instead of throwing.
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return roomList;
    }

    public boolean deleteAllRoomToDB() {
        // Deletes every room on every floor. Returns false also when there were no rooms.
        return wdb.delete("ROOM", null, null) > 0;
    }
}
