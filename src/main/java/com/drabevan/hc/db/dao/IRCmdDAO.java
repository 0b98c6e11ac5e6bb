package com.drabevan.hc.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabevan.hc.db.DatabaseHelper;
import com.drabevan.hc.entities.IR_CMD;

import java.util.ArrayList;

/**
 * Data access for the IR_CMD table. A command bound to a remote button has that button's number
 * in _ORDER (TV buttons, the air conditioner's on / off); an air-conditioner command learned
 * with its mode, temperature and fan has _ORDER 0 and those values packed in CMD_DESC. The caller
 * must call close().
 */
public class IRCmdDAO {
    private DatabaseHelper dbHelper;
    private SQLiteDatabase wdb;
    private SQLiteDatabase rdb;

    public IRCmdDAO(Context context) {
        dbHelper = new DatabaseHelper(context);
        wdb = dbHelper.getWritableDatabase();
        rdb = dbHelper.getReadableDatabase();
    }

    public void close() {
        rdb.close();
        wdb.close();
    }

    private ContentValues toValues(IR_CMD cmd) {
        ContentValues cv = new ContentValues();
        cv.put("ID", cmd.getID());
        cv.put("DEVICE_ID", cmd.getDEVICE_ID());
        cv.put("_ORDER", cmd.get_ORDER());
        cv.put("CMD_ID", cmd.getCMD_ID());
        cv.put("NAME", cmd.getNAME());
        cv.put("CMD_DESC", cmd.getCMD_DESC());
        return cv;
    }

    /**
     * Returns the new row ID, or -1 if the insert fails.
     */
    public long insertIRCmdToDB(IR_CMD cmd) {
        long rowID = -1;
        try {
            rowID = wdb.insert("IR_CMD", null, toValues(cmd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowID;
    }

    /**
     * Writes every column of the row with cmd.getID(). Returns false when no row has that ID.
     */
    public boolean updateIRCmdToDB(IR_CMD cmd) {
        return wdb.update("IR_CMD", toValues(cmd), "ID=?", new String[]{"" + cmd.getID()}) > 0;
    }

    private ArrayList<IR_CMD> query(String sql, String[] args) {
        ArrayList<IR_CMD> list = new ArrayList<IR_CMD>();
        Cursor c = null;
        try {
            c = rdb.rawQuery(sql, args);
            while (c.moveToNext()) {
                IR_CMD cmd = new IR_CMD();
                cmd.setID(c.getInt(c.getColumnIndex("ID")));
                cmd.setDEVICE_ID(c.getInt(c.getColumnIndex("DEVICE_ID")));
                cmd.set_ORDER(c.getInt(c.getColumnIndex("_ORDER")));
                cmd.setCMD_ID(c.getInt(c.getColumnIndex("CMD_ID")));
                cmd.setNAME(c.getString(c.getColumnIndex("NAME")));
                cmd.setCMD_DESC(c.getInt(c.getColumnIndex("CMD_DESC")));
                list.add(cmd);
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
     * The command with that ID, null when none.
     */
    public IR_CMD getIRCmdByIdFromDB(int id) {
        ArrayList<IR_CMD> list = query("SELECT * FROM IR_CMD WHERE ID = ?", new String[]{"" + id});
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The button commands of a device (_ORDER above 0), by _ORDER.
     */
    public ArrayList<IR_CMD> getIRListById(int deviceId) {
        return query("SELECT * FROM IR_CMD WHERE DEVICE_ID = ? AND _ORDER > 0 ORDER BY _ORDER, ID",
                new String[]{"" + deviceId});
    }

    /**
     * The air-conditioner commands of a device that carry their description (_ORDER 0, CMD_DESC
     * set), by ID.
     */
    public ArrayList<IR_CMD> getIRAirListById(int deviceId) {
        return query("SELECT * FROM IR_CMD WHERE DEVICE_ID = ? AND _ORDER = 0 AND IFNULL(CMD_DESC, 0) != 0 ORDER BY ID",
                new String[]{"" + deviceId});
    }

    /**
     * The ID of the device's command bound to that button, -1 when none.
     */
    public int getIDByOrder(int deviceId, int order) {
        ArrayList<IR_CMD> list = query("SELECT * FROM IR_CMD WHERE DEVICE_ID = ? AND _ORDER = ?",
                new String[]{"" + deviceId, "" + order});
        return list.size() > 0 ? list.get(0).getID() : -1;
    }

    public boolean isCmdExist(int deviceId, int order) {
        return getIDByOrder(deviceId, order) != -1;
    }

    public boolean deleteCmdToDB(int id) {
        return wdb.delete("IR_CMD", "ID=?", new String[]{"" + id}) > 0;
    }

    /**
     * Removes air-conditioner commands that were learned but never given their description
     * (_ORDER 0 with no CMD_DESC): the learn was left before the mode / temperature / fan dialog
     * was confirmed.
     */
    public int deleteCmdsNotUse() {
        return wdb.delete("IR_CMD", "_ORDER = 0 AND IFNULL(CMD_DESC, 0) = 0", null);
    }

    /**
     * Clears the IR_CMD table.
     */
    public boolean deleteAllIRCmdToDB() {
        return wdb.delete("IR_CMD", null, null) > 0;
    }
}
