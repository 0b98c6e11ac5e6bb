/*
 * Maps DEVICE objects to and from rows of the DEVICE table, using a read handle and a write handle
 * opened from one DatabaseHelper in the constructor. Reads go through the private query method,
 * which turns each row into a DEVICE; writes use the write handle directly. Both handles stay open
 * until close(), so an instance must not be used after that.
 */
package com.drabevan.hc.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabevan.hc.db.DatabaseHelper;
import com.drabevan.hc.entities.DEVICE;

import java.util.ArrayList;

/**
 * Data access for the DEVICE table, filled by the hub's sync; STATE follows the hub's state
 * reports. The caller must call close().
 */
public class DeviceDAO {
    private DatabaseHelper dbHelper;
    private SQLiteDatabase wdb;
    private SQLiteDatabase rdb;

    public DeviceDAO(Context context) {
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
    public long insertDeviceToDB(DEVICE device) {
        // Stays -1 when building the values or the insert throws; the exception is only printed.
        long rowID = -1;
        try {
            ContentValues cv = new ContentValues();
            // ID is written as the device carries it and is not generated here.
            cv.put("ID", device.getID());
            cv.put("PHYSIC_ID", device.getPHYSIC_ID());
            cv.put("PHYSIC_POS", device.getPHYSIC_POS());
            cv.put("TYPE", device.getTYPE());
            cv.put("NAME", device.getNAME());
            cv.put("ROOM_ID", device.getROOM_ID());
            cv.put("_ORDER", device.get_ORDER());
            cv.put("STATE", device.getSTATE());
            rowID = wdb.insert("DEVICE", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowID;
    }

    /**
     * Returns false when no device has that ID.
     */
    public boolean updateDeviceStateToDB(int deviceId, int state) {
        ContentValues cv = new ContentValues();
        cv.put("STATE", state);
        // The ID is bound as a string argument. The result is true when at least one row changed.
        return wdb.update("DEVICE", cv, "ID=?", new String[]{"" + deviceId}) > 0;
    }

    /**
     * Shared row-to-DEVICE mapper. Columns are found by name, so their order in the table does not
     * matter. If reading throws partway, the devices read so far are returned and the cursor is
     * still closed.
     */
    private ArrayList<DEVICE> query(String sql, String[] args) {
        ArrayList<DEVICE> deviceList = new ArrayList<DEVICE>();
        Cursor c = null;
        try {
            c = rdb.rawQuery(sql, args);
            while (c.moveToNext()) {
                DEVICE device = new DEVICE();
                device.setID(c.getInt(c.getColumnIndex("ID")));
                device.setPHYSIC_ID(c.getInt(c.getColumnIndex("PHYSIC_ID")));
                device.setPHYSIC_POS(c.getInt(c.getColumnIndex("PHYSIC_POS")));
                device.setTYPE(c.getInt(c.getColumnIndex("TYPE")));
                device.setNAME(c.getString(c.getColumnIndex("NAME")));
                device.setROOM_ID(c.getInt(c.getColumnIndex("ROOM_ID")));
                device.set_ORDER(c.getInt(c.getColumnIndex("_ORDER")));
                device.setSTATE(c.getInt(c.getColumnIndex("STATE")));
                deviceList.add(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return deviceList;
    }

    /**
     * The device with that ID, null when none.
     */
    public DEVICE getDeviceByIdFromDB(int id) {
        ArrayList<DEVICE> list = query("SELECT * FROM DEVICE WHERE ID = ?", new String[]{"" + id});
        // If several rows share the ID, only the first one is used.
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The devices of one room by _ORDER then ID; an empty list when none.
     */
    public ArrayList<DEVICE> getDeviceListByRoomIdFromDB(int roomId) {
        return query("SELECT * FROM DEVICE WHERE ROOM_ID = ? ORDER BY _ORDER, ID", new String[]{"" + roomId});
    }

    public boolean deleteAllDeviceToDB() {
        // Returns false also when the table was already empty.
        return wdb.delete("DEVICE", null, null) > 0;
    }
}
