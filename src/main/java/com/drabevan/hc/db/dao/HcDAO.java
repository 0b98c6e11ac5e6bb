package com.drabevan.hc.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabevan.hc.db.DatabaseHelper;
import com.drabevan.hc.entities.HC;

import java.util.ArrayList;

/**
 * Data access for the HC table (one row per house). The table has no AUTOINCREMENT, so the writer
 * supplies the ID; the caller must call close() when done.
 */
public class HcDAO {
    private DatabaseHelper dbHelper;
    private SQLiteDatabase wdb;
    private SQLiteDatabase rdb;

    public HcDAO(Context context) {
        dbHelper = new DatabaseHelper(context);
        wdb = dbHelper.getWritableDatabase();
        rdb = dbHelper.getReadableDatabase();
    }

    public void close() {
        rdb.close();
        wdb.close();
    }

    private ContentValues toValues(HC hc) {
        ContentValues cv = new ContentValues();
        cv.put("NAME", hc.getNAME());
        cv.put("TEMP", hc.getTEMP());
        cv.put("DATE", hc.getDATE());
        cv.put("USER_NAME", hc.getUSER_NAME());
        cv.put("PASSWORD", hc.getPASSWORD());
        cv.put("IP", hc.getIP());
        cv.put("PORT_INNER", hc.getPORT_INNER());
        cv.put("DNS", hc.getDNS());
        cv.put("PORT_OUTNER", hc.getPORT_OUTNER());
        cv.put("VERSION", hc.getVERSION());
        cv.put("IMAGE_HC", hc.getIMAGE_HC());
        return cv;
    }

    private HC fromCursor(Cursor c) {
        HC hc = new HC();
        hc.setID(c.getInt(c.getColumnIndex("ID")));
        hc.setNAME(c.getString(c.getColumnIndex("NAME")));
        hc.setTEMP(c.getString(c.getColumnIndex("TEMP")));
        hc.setDATE(c.getLong(c.getColumnIndex("DATE")));
        hc.setUSER_NAME(c.getString(c.getColumnIndex("USER_NAME")));
        hc.setPASSWORD(c.getString(c.getColumnIndex("PASSWORD")));
        hc.setIP(c.getString(c.getColumnIndex("IP")));
        hc.setPORT_INNER(c.getInt(c.getColumnIndex("PORT_INNER")));
        hc.setDNS(c.getString(c.getColumnIndex("DNS")));
        hc.setPORT_OUTNER(c.getInt(c.getColumnIndex("PORT_OUTNER")));
        int version = c.getColumnIndex("VERSION");
        hc.setVERSION(c.isNull(version) ? -1 : c.getInt(version));
        hc.setIMAGE_HC(c.getInt(c.getColumnIndex("IMAGE_HC")));
        return hc;
    }

    private ArrayList<HC> query(String sql, String[] args) {
        ArrayList<HC> list = new ArrayList<HC>();
        Cursor c = null;
        try {
            c = rdb.rawQuery(sql, args);
            while (c.moveToNext()) {
                list.add(fromCursor(c));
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
     * Stores the row under hc.getID(); a house without an ID (0 or less) gets getLastHCId() + 1.
     * Returns the stored ID, or -1 when the insert fails.
     */
    public long insertHCToDB(HC hc) {
        try {
            int id = hc.getID() > 0 ? hc.getID() : getLastHCId() + 1;
            ContentValues cv = toValues(hc);
            cv.put("ID", id);
            if (wdb.insert("HC", null, cv) != -1) {
                hc.setID(id);
                return id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Writes every column of the row with hc.getID(). Returns false when no row has that ID.
     */
    public boolean updateHCToDB(HC hc) {
        return wdb.update("HC", toValues(hc), "ID=?", new String[]{"" + hc.getID()}) > 0;
    }

    public boolean updateVersionDB(int id, int version) {
        ContentValues cv = new ContentValues();
        cv.put("VERSION", version);
        return wdb.update("HC", cv, "ID=?", new String[]{"" + id}) > 0;
    }

    /**
     * Highest stored ID, 0 when the table is empty.
     */
    public int getLastHCId() {
        int id = 0;
        Cursor c = null;
        try {
            c = rdb.rawQuery("SELECT MAX(ID) FROM HC", null);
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
     * The house with that ID, null when none.
     */
    public HC getHCByIdFromDB(int id) {
        ArrayList<HC> list = query("SELECT * FROM HC WHERE ID = ?", new String[]{"" + id});
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The first stored house (lowest ID), null when the table is empty.
     */
    public HC getHCFromDB() {
        ArrayList<HC> list = query("SELECT * FROM HC ORDER BY ID LIMIT 1", null);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Every house, by ID; an empty list when none.
     */
    public ArrayList<HC> getHCListFromDB() {
        return query("SELECT * FROM HC ORDER BY ID", null);
    }

    /**
     * One TEXT column (IP, DNS, USER_NAME...) of the row with that ID, null when no row or no
     * value. The column name is an identifier of the schema, never user input.
     */
    public String getStringColumn(String column, int id) {
        String value = null;
        Cursor c = null;
        try {
            c = rdb.rawQuery("SELECT " + column + " FROM HC WHERE ID = ?", new String[]{"" + id});
            if (c.moveToFirst()) {
                value = c.getString(0);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return value;
    }

    /**
     * One INTEGER column (PORT_INNER, PORT_OUTNER, VERSION...) of the row with that ID, -1 when
     * no row or no value.
     */
    public int getIntColumn(String column, int id) {
        int value = -1;
        Cursor c = null;
        try {
            c = rdb.rawQuery("SELECT " + column + " FROM HC WHERE ID = ?", new String[]{"" + id});
            if (c.moveToFirst() && !c.isNull(0)) {
                value = c.getInt(0);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return value;
    }

    public boolean deleteHCByIdToDB(int id) {
        return wdb.delete("HC", "ID=?", new String[]{"" + id}) > 0;
    }
}
