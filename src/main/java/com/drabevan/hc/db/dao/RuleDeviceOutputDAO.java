/*
 * Maps RULE_DEVICE_OUTPUT rows, each holding a device and the value a rule sets on it, linked to
 * the rule by RULE_USER_ID. Rows are written one at a time with an explicit ID, read back per
 * rule, and deleted per rule or all at once. getLastRuleDeviceOutId reports the highest ID in use.
 * The two database handles live from the constructor until close().
 */
package com.drabevan.hc.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabevan.hc.db.DatabaseHelper;
import com.drabevan.hc.entities.RULE_DEVICE_OUTPUT;

import java.util.ArrayList;

/**
 * Data access for the RULE_DEVICE_OUTPUT table: the device values each rule sets. The caller
 * must call close().
 */
public class RuleDeviceOutputDAO {
    private DatabaseHelper dbHelper;
    private SQLiteDatabase wdb;
    private SQLiteDatabase rdb;

    public RuleDeviceOutputDAO(Context context) {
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
    public long insertRuleDeviceOutputToDB(RULE_DEVICE_OUTPUT output) {
        // Stays -1 if the insert throws; the error is only printed.
        long rowID = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put("ID", output.getID());
            cv.put("RULE_USER_ID", output.getRULE_USER_ID());
            cv.put("DEVICE_ID", output.getDEVICE_ID());
            cv.put("VALUE", output.getVALUE());
            rowID = wdb.insert("RULE_DEVICE_OUTPUT", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowID;
    }

    /**
     * Highest stored ID, 0 when the table is empty.
     */
    public int getLastRuleDeviceOutId() {
        // Unlike the list read below, an exception here is not caught and reaches the caller.
        int id = 0;
        Cursor c = null;
        try {
            c = rdb.rawQuery("SELECT MAX(ID) FROM RULE_DEVICE_OUTPUT", null);
            // MAX on an empty table yields one row holding NULL, hence the isNull check. An empty
            // table gives 0; stored IDs 3 and 7 give 7.
            if (c.moveToFirst() && !c.isNull(0)) {
                id = c.getInt(0);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return id;
    }

    /**
     * The outputs of one rule by ID; an empty list when none.
     */
    public ArrayList<RULE_DEVICE_OUTPUT> getRuleDeviceOutputByRuleUserId(int ruleUserId) {
        ArrayList<RULE_DEVICE_OUTPUT> list = new ArrayList<RULE_DEVICE_OUTPUT>();
        Cursor c = null;
        try {
            c = rdb.rawQuery("SELECT * FROM RULE_DEVICE_OUTPUT WHERE RULE_USER_ID = ? ORDER BY ID",
                    new String[]{"" + ruleUserId});
            while (c.moveToNext()) {
                // The constructor takes ID, RULE_USER_ID, DEVICE_ID and VALUE in that order.
                // Swapping two of them would mix up values without any error.
                list.add(new RULE_DEVICE_OUTPUT(c.getInt(c.getColumnIndex("ID")),
                        c.getInt(c.getColumnIndex("RULE_USER_ID")),
                        c.getInt(c.getColumnIndex("DEVICE_ID")),
                        c.getInt(c.getColumnIndex("VALUE"))));
            }
        } catch (Exception e) {
            // A failure partway returns the outputs read so far, and the cursor is closed in
            // finally.
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    public boolean deleteRuleDeviceOutputByRuleUserIdToDB(int ruleUserId) {
        // Removes every output of one rule. Returns false when that rule had none.
        return wdb.delete("RULE_DEVICE_OUTPUT", "RULE_USER_ID=?", new String[]{"" + ruleUserId}) > 0;
    }

    public boolean deleteAllRuleDeviceOutputToDB() {
        // Returns false also when the table was already empty.
        return wdb.delete("RULE_DEVICE_OUTPUT", null, null) > 0;
    }
}
