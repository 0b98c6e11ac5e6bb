/*
 * Keeps one DatabaseHelper with a writable and a readable handle, and uses them to insert
 * RULE_USER rows, change a rule's ENABLE value and delete one rule or every rule. The constructor
 * opens both handles, and every method uses them until close() shuts them.
 */
package com.drabevan.hc.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drabevan.hc.db.DatabaseHelper;
import com.drabevan.hc.entities.RULE_USER;

/**
 * Data access for the RULE_USER table (scenes TYPE 2, schedules TYPE 1). The caller must call
 * close().
 */
public class RuleUserDAO {
    private DatabaseHelper dbHelper;
    private SQLiteDatabase wdb;
    private SQLiteDatabase rdb;

    public RuleUserDAO(Context context) {
        dbHelper = new DatabaseHelper(context);
        wdb = dbHelper.getWritableDatabase();
        rdb = dbHelper.getReadableDatabase();
    }

    /**
     * Closes the readable handle and then the writable one, so this DAO cannot be used again after
     * this call.
     */
    public void close() {
        rdb.close();
        wdb.close();
    }

    /**
     * Returns the new row ID, or -1 if the insert fails.
     */
    public long insertRuleUserToDB(RULE_USER ruleUser) {
        // SQLiteDatabase.insert also returns -1 on failure, so callers see -1 whether the insert
        // reports an error or an exception is caught.
        long rowID = -1;
        try {
            ContentValues cv = new ContentValues();
            // The caller's ID is stored as given, not generated here.
            cv.put("ID", ruleUser.getID());
            cv.put("USER_ID", ruleUser.getUSER_ID());
            cv.put("NAME", ruleUser.getNAME());
            cv.put("TYPE", ruleUser.getTYPE());
            cv.put("AVATAR", ruleUser.getAVATAR());
            cv.put("FLOOR_ID", ruleUser.getFLOOR_ID());
            cv.put("ROOM_ID", ruleUser.getROOM_ID());
            cv.put("ENABLE", ruleUser.getENABLE());
            rowID = wdb.insert("RULE_USER", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowID;
    }

    /**
     * Returns false when no rule has that ID.
     */
    public boolean updateEnableToDB(int ruleUserId, int enable) {
        ContentValues cv = new ContentValues();
        cv.put("ENABLE", enable);
        // update returns the number of rows changed, so an ID with no row gives 0 and false.
        return wdb.update("RULE_USER", cv, "ID=?", new String[]{"" + ruleUserId}) > 0;
    }

    public boolean deleteRuleUserById(int ruleUserId) {
        // Only RULE_USER is touched here; RuleTimeInputDAO.deleteRuleTimeInputByRuleUserId deletes
        // a rule's time inputs.
        return wdb.delete("RULE_USER", "ID=?", new String[]{"" + ruleUserId}) > 0;
    }

    public boolean deleteAllRuleUserToDB() {
        // A null where clause deletes every row; an already empty table returns false.
        return wdb.delete("RULE_USER", null, null) > 0;
    }
}
