package com.drabevan.hc.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drabevan.hc.db.DatabaseHelper;

/**
 * Data access for the USER table (the hub's users), filled by the sync. The caller must call
 * close().
 */
public class UserDAO {
    private DatabaseHelper dbHelper;
    private SQLiteDatabase wdb;
    private SQLiteDatabase rdb;

    public UserDAO(Context context) {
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
    public long insertUserToDB(int id, int isAdmin, String userName, String password, String email, String mobile) {
        long rowID = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put("ID", id);
            cv.put("IS_ADMIN", isAdmin);
            cv.put("USERNAME", userName);
            cv.put("PASSWORD", password);
            cv.put("EMAIL", email);
            cv.put("MOBILE", mobile);
            rowID = wdb.insert("USER", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowID;
    }

    /**
     * Clears the USER table.
     */
    public boolean deleteAllUserToDB() {
        return wdb.delete("USER", null, null) > 0;
    }
}
