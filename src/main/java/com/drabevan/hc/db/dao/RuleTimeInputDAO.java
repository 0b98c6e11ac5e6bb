package com.drabevan.hc.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabevan.hc.db.DatabaseHelper;
import com.drabevan.hc.entities.RULE_TIME_INPUT;

import java.util.ArrayList;

/**
 * Data access for the RULE_TIME_INPUT table, and the scene and schedule lists built on it. The
 * caller must call close().
 */
public class RuleTimeInputDAO {
    private DatabaseHelper dbHelper;
    private SQLiteDatabase wdb;
    private SQLiteDatabase rdb;

    // A rule's time input (the lowest ID when it has several) joined to the RULE_USER row R; a
    // rule without one reads ID, HOUR, MIN and REPEAT as 0.
    private static final String RULE_COLUMNS = "SELECT R.ID AS RULE_USER_ID, R.NAME AS NAME, "
            + "R.AVATAR AS AVATAR, R.ENABLE AS ENABLE, IFNULL(T.ID, 0) AS ID, "
            + "IFNULL(T.COMBINE, 0) AS COMBINE, IFNULL(T.CONDITION, 0) AS CONDITION, "
            + "IFNULL(T.HOUR, 0) AS HOUR, IFNULL(T.MIN, 0) AS MIN, IFNULL(T.REPEAT, 0) AS REPEAT";
    private static final String TIME_JOIN = " LEFT JOIN RULE_TIME_INPUT T ON T.ID = "
            + "(SELECT MIN(ID) FROM RULE_TIME_INPUT WHERE RULE_USER_ID = R.ID) AND T.RULE_USER_ID = R.ID";

    public RuleTimeInputDAO(Context context) {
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
    public long insertRuleTimeInputToDB(RULE_TIME_INPUT timeInput) {
        long rowID = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put("ID", timeInput.getID());
            cv.put("RULE_USER_ID", timeInput.getRULE_USER_ID());
            cv.put("COMBINE", timeInput.getCOMBINE());
            cv.put("CONDITION", timeInput.getCONDITION());
            cv.put("HOUR", timeInput.getHOUR());
            cv.put("MIN", timeInput.getMIN());
            cv.put("REPEAT", timeInput.getREPEAT());
            rowID = wdb.insert("RULE_TIME_INPUT", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowID;
    }

    /**
     * Highest stored ID, 0 when the table is empty.
     */
    public int getLastRuleTimeInputId() {
        int id = 0;
        Cursor c = null;
        try {
            c = rdb.rawQuery("SELECT MAX(ID) FROM RULE_TIME_INPUT", null);
            if (c.moveToFirst() && !c.isNull(0)) {
                id = c.getInt(0);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return id;
    }

    private ArrayList<RULE_TIME_INPUT> query(String sql, String[] args, boolean withOutput) {
        ArrayList<RULE_TIME_INPUT> list = new ArrayList<RULE_TIME_INPUT>();
        Cursor c = null;
        try {
            c = rdb.rawQuery(sql, args);
            while (c.moveToNext()) {
                RULE_TIME_INPUT t = new RULE_TIME_INPUT(c.getInt(c.getColumnIndex("ID")),
                        c.getInt(c.getColumnIndex("RULE_USER_ID")),
                        c.getInt(c.getColumnIndex("COMBINE")),
                        c.getInt(c.getColumnIndex("CONDITION")),
                        c.getInt(c.getColumnIndex("HOUR")),
                        c.getInt(c.getColumnIndex("MIN")),
                        c.getInt(c.getColumnIndex("REPEAT")));
                t.setNAME(c.getString(c.getColumnIndex("NAME")));
                t.setAVATAR(c.getInt(c.getColumnIndex("AVATAR")));
                t.setENABLE(c.getInt(c.getColumnIndex("ENABLE")));
                if (withOutput) {
                    t.setVALUE(c.getInt(c.getColumnIndex("VALUE")));
                    t.setDEVICE_TYPE(c.getInt(c.getColumnIndex("DEVICE_TYPE")));
                }
                list.add(t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    /**
     * The scenes (RULE_USER TYPE 2) of a room by rule ID, each with its time input when it has one.
     */
    public ArrayList<RULE_TIME_INPUT> getSceneListByRoomIdFromDB(int roomId) {
        return query(RULE_COLUMNS + " FROM RULE_USER R" + TIME_JOIN
                + " WHERE R.TYPE = 2 AND R.ROOM_ID = ? ORDER BY R.ID", new String[]{"" + roomId}, false);
    }

    /**
     * The schedules (RULE_USER TYPE 1) that set that device, by rule ID, each with its time input,
     * the value it sets (VALUE) and the device's TYPE (DEVICE_TYPE).
     */
    public ArrayList<RULE_TIME_INPUT> getScheduleListByDeviceIdFromDB(int deviceId) {
        return query(RULE_COLUMNS + ", O.VALUE AS VALUE, "
                + "(SELECT D.TYPE FROM DEVICE D WHERE D.ID = O.DEVICE_ID LIMIT 1) AS DEVICE_TYPE"
                + " FROM RULE_USER R JOIN RULE_DEVICE_OUTPUT O ON O.RULE_USER_ID = R.ID" + TIME_JOIN
                + " WHERE R.TYPE = 1 AND O.DEVICE_ID = ? ORDER BY R.ID", new String[]{"" + deviceId}, true);
    }

    /**
     * Deletes the time inputs of one rule: the argument is the RULE_USER ID, as SceneCreaterFragment
     * passes it.
     */
    public boolean deleteRuleTimeInputByRuleUserId(int ruleUserId) {
        return wdb.delete("RULE_TIME_INPUT", "RULE_USER_ID=?", new String[]{"" + ruleUserId}) > 0;
    }

    public boolean deleteAllRuleTimeInputToDB() {
        return wdb.delete("RULE_TIME_INPUT", null, null) > 0;
    }
}
