/*
 * Maps FLOOR objects to and from rows of the FLOOR table. Insert and delete use the write handle,
 * and the ordered listing uses the read handle. Both handles are opened in the constructor and
 * held until close().
 */
package com.drabevan.hc.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabevan.hc.db.DatabaseHelper;
import com.drabevan.hc.entities.FLOOR;

import java.util.ArrayList;

/**
 * Data access for the FLOOR table, filled by the hub's sync. The caller must call close().
 */
public class FloorDAO {
    private DatabaseHelper dbHelper;
    private SQLiteDatabase wdb;
    private SQLiteDatabase rdb;

    public FloorDAO(Context context) {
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
    public long insertFloorToDB(FLOOR floor) {
        // Stays -1 if building the values or the insert throws; the exception is only printed, not
        // rethrown.
        long rowID = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put("ID", floor.getID());
            cv.put("NAME", floor.getNAME());
            cv.put("_ORDER", floor.get_ORDER());
            rowID = wdb.insert("FLOOR", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowID;
    }

    /**
     * Every floor by _ORDER then ID; an empty list when none.
     */
    public ArrayList<FLOOR> getAllFloorFromDB() {
        ArrayList<FLOOR> floorList = new ArrayList<FLOOR>();
        Cursor c = null;
        try {
            // _ORDER sorts first and ID breaks ties, so floors with equal _ORDER keep a stable
            // order.
            c = rdb.rawQuery("SELECT * FROM FLOOR ORDER BY _ORDER, ID", null);
            while (c.moveToNext()) {
                FLOOR floor = new FLOOR();
                floor.setID(c.getInt(c.getColumnIndex("ID")));
                floor.setNAME(c.getString(c.getColumnIndex("NAME")));
                floor.set_ORDER(c.getInt(c.getColumnIndex("_ORDER")));
                floorList.add(floor);
            }
        } catch (Exception e) {
            // A failure partway returns the floors read so far, and the finally block still closes
            // the cursor.
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return floorList;
    }

    public boolean deleteAllFloorToDB() {
        // The result comes from the deleted-row count, so it is false also when the table was
        // already empty.
        return wdb.delete("FLOOR", null, null) > 0;
    }
}
