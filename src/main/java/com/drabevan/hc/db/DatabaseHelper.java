/*
 * Defines the local SQLite schema for SQLiteOpenHelper. onCreate builds twenty tables the first
 * time the database file is opened. onUpgrade runs when the stored version is below
 * DATABASE_VERSION; it drops every one of those tables and calls onCreate again. No step migrates
 * rows, so any version change empties the whole database. Apart from CAMERA, no table declares a
 * primary key, a unique constraint or a foreign key, so ID and the *_ID columns stay consistent
 * only through the code that writes them.
 */
package com.drabevan.hc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabevan.hc.common.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name under the app's database directory; each helper instance opens this same file.
     */
    private static final String DATABASE_NAME = "lumi_pro.db";
    /**
     * Raise this whenever a CREATE statement below changes. SQLiteOpenHelper compares it with the
     * version stored in the file and calls onUpgrade only when the stored one is lower, so without
     * the bump existing installs keep their old tables.
     */
    private static final int DATABASE_VERSION = 4;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Called by SQLiteOpenHelper only for a new file, or from onUpgrade below; passing true
        // also writes this line to the log4j file.
        Logger.d("DatabaseHelper", "DatabaseHelper - onCreate()", true);
        // Only CAMERA has an AUTOINCREMENT key, so SQLite assigns its IDs on insert and never
        // reuses them after a deletion; in the other tables ID stays NULL unless the writer
        // supplies it.
        db.execSQL("CREATE TABLE CAMERA (ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "NAME TEXT, "
                + "ROOM_ID INTEGER, "
                + "TYPE INTEGER, "
                + "USER_NAME TEXT, "
                + "PASSWORD TEXT, "
                + "IP TEXT, "
                + "PORT_INNER INTEGER, "
                + "DNS TEXT, "
                + "PORT_OUTNER INTEGER, "
                + "CHANNEL INTEGER, "
                + "SUBTYPE INTEGER, "
                + "HOME_ID INTEGER);");
        // HC.NAME gets a default when an insert omits it; every other column here is left NULL.
        db.execSQL("CREATE TABLE HC (ID INTEGER, "
                + "NAME TEXT DEFAULT '', "
                + "TEMP TEXT, "
                + "DATE INTEGER, "
                + "USER_NAME TEXT, "
                + "PASSWORD TEXT, "
                + "IP TEXT, "
                + "PORT_INNER INTEGER, "
                + "DNS TEXT, "
                + "PORT_OUTNER INTEGER, "
                + "VERSION INTEGER, "
                + "IMAGE_HC INTEGER);");
        // Ordering columns are named _ORDER because ORDER is an SQL keyword and would need quoting
        // as a bare column name.
        db.execSQL("CREATE TABLE FLOOR ("
                + "ID INTEGER , "
                + "NAME TEXT, "
                + "_ORDER INTEGER);");
        db.execSQL("CREATE TABLE ROOM ("
                + "ID INTEGER, "
                + "FLOOR_ID INTEGER,"
                + "NAME TEXT,"
                + "_ORDER INTEGER);");
        db.execSQL("CREATE TABLE CONTROLLER (" +
                "ID INTEGER, " +
                "PANID INTEGER," +
                "CHANNEL INTEGER," +
                "KEY TEXT," +
                "MAC TEXT," +
                "NAME TEXT," +
                "FW_VERSION TEXT);");
        db.execSQL("CREATE TABLE DEVICE_PHYSIC (" +
                "ID INTEGER, " +
                "MAC INTEGER," +
                "NWK INTEGER," +
                "TYPE INTEGER," +
                "CONTROLLER_ID INTEGER);");
        db.execSQL("CREATE TABLE DEVICE (" +
                "ID INTEGER, " +
                "PHYSIC_ID INTEGER," +
                "PHYSIC_POS INTEGER," +
                "TYPE INTEGER," +
                "NAME TEXT," +
                "ROOM_ID INTEGER," +
                "_ORDER INTEGER," +
                "STATE INTEGER);");
        db.execSQL("CREATE TABLE DEVICE_LOG (" +
                "ID INTEGER, " +
                "DEVICE_ID INTEGER," +
                "STATE INTEGER," +
                "TIME TEXT);");
        db.execSQL("CREATE TABLE USER (" +
                "ID INTEGER, " +
                "IS_ADMIN INTEGER," +
                "USERNAME TEXT," +
                "PASSWORD TEXT," +
                "EMAIL TEXT," +
                "MOBILE TEXT);");
        db.execSQL("CREATE TABLE USER_DEVICE (" +
                "ID INTEGER, " +
                "USER_ID INTEGER," +
                "DEVICE_ID INTEGER);");
        db.execSQL("CREATE TABLE IR_CMD (" +
                "ID INTEGER, " +
                "DEVICE_ID INTEGER," +
                "_ORDER INTEGER," +
                "CMD_ID INTEGER," +
                "NAME TEXT," +
                "CMD_DESC INTEGER);");
        // Mobile devices
        db.execSQL("CREATE TABLE MOBILE (" +
                "ID INTEGER, " +
                "USER_ID INTEGER," +
                "TYPE INTEGER," +
                "NAME TEXT," +
                "TOKEN INTEGER);");
        // The rule tables below link to this table through RULE_USER_ID. Nothing cascades, so
        // deleting a RULE_USER row leaves rows that carry its ID unless they are removed
        // separately.
        db.execSQL("CREATE TABLE RULE_USER (" +
                "ID INTEGER, " +
                "USER_ID INTEGER," +
                "NAME TEXT," +
                "TYPE INTEGER," +
                "AVATAR INTEGER," +
                "FLOOR_ID INTEGER," +
                "ROOM_ID INTEGER," +
                "ENABLE INTEGER);");
        db.execSQL("CREATE TABLE RULE_DEVICE_INPUT (" +
                "ID INTEGER, " +
                "RULE_USER_ID INTEGER," +
                "COMBINE INTEGER," +
                "DEVICE_ID INTEGER," +
                "CONDITION INTEGER," +
                "VALUE INTEGER);");
        db.execSQL("CREATE TABLE RULE_TIME_INPUT (" +
                "ID INTEGER, " +
                "RULE_USER_ID INTEGER," +
                "COMBINE INTEGER," +
                "CONDITION INTEGER," +
                "HOUR INTEGER," +
                "MIN INTEGER," +
                "REPEAT INTEGER);");
        db.execSQL("CREATE TABLE RULE_DEVICE_OUTPUT (" +
                "ID INTEGER, " +
                "RULE_USER_ID INTEGER," +
                "DEVICE_ID INTEGER," +
                "VALUE INTEGER);");
        db.execSQL("CREATE TABLE RULE_IR_OUTPUT (" +
                "ID INTEGER, " +
                "RULE_USER_ID INTEGER," +
                "IR_CMD_ID INTEGER);");
        db.execSQL("CREATE TABLE RULE_SMS_OUTPUT (" +
                "ID INTEGER, " +
                "RULE_USER_ID INTEGER," +
                "NUMBER TEXT," +
                "MSG TEXT);");
        db.execSQL("CREATE TABLE RULE_PUSH_OUTPUT (" +
                "ID INTEGER, " +
                "RULE_USER_ID INTEGER," +
                "USER_ID INTEGER," +
                "MSG TEXT);");
        db.execSQL("CREATE TABLE RULE_LOG (" +
                "ID INTEGER, " +
                "RULE_USER_ID INTEGER," +
                "EVENT INTEGER," +
                "TIME TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored, so every upgrade, from any earlier version, takes
        // the same drop-and-rebuild path.
        Logger.d("DatabaseHelper", "DatabaseHelper - onUpgrade()", true);
        // IF EXISTS stops a drop from failing when an older schema lacked the table. This list
        // must match the tables created in onCreate, because a table left in place would make its
        // CREATE TABLE there fail.
        db.execSQL("DROP TABLE IF EXISTS CAMERA");
        db.execSQL("DROP TABLE IF EXISTS HC");
        db.execSQL("DROP TABLE IF EXISTS FLOOR");
        db.execSQL("DROP TABLE IF EXISTS ROOM");
        db.execSQL("DROP TABLE IF EXISTS CONTROLLER");
        db.execSQL("DROP TABLE IF EXISTS DEVICE_PHYSIC");
        db.execSQL("DROP TABLE IF EXISTS DEVICE");
        db.execSQL("DROP TABLE IF EXISTS DEVICE_LOG");
        db.execSQL("DROP TABLE IF EXISTS USER");
        db.execSQL("DROP TABLE IF EXISTS USER_DEVICE");
        db.execSQL("DROP TABLE IF EXISTS IR_CMD");
        db.execSQL("DROP TABLE IF EXISTS MOBILE");
        db.execSQL("DROP TABLE IF EXISTS RULE_USER");
        db.execSQL("DROP TABLE IF EXISTS RULE_DEVICE_INPUT");
        db.execSQL("DROP TABLE IF EXISTS RULE_TIME_INPUT");
        db.execSQL("DROP TABLE IF EXISTS RULE_DEVICE_OUTPUT");
        db.execSQL("DROP TABLE IF EXISTS RULE_IR_OUTPUT");
        db.execSQL("DROP TABLE IF EXISTS RULE_SMS_OUTPUT");
        db.execSQL("DROP TABLE IF EXISTS RULE_PUSH_OUTPUT");
        db.execSQL("DROP TABLE IF EXISTS RULE_LOG");
        // Recreates the empty schema in the same database, which SQLiteOpenHelper then marks with
        // the new version.
        onCreate(db);
    }

}
