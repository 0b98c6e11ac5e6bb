/*
 * Encodes every request the app sends to the hub and handles every payload the hub sends back.
 * Outgoing builders put the command code and fields into an ArrayList<Byte>. send then records the
 * message kind and payload length, and sendData adds the header and hands the frame to ServerHC.
 * Incoming payloads come from ServerHC's reader thread into receive, which switches on the command
 * code, writes to the local DAOs and sends broadcasts. Login is a chain of replies: login result,
 * then version request, then either a state request when versions match, or a database reset, user
 * data request, acked record inserts and sync end before states. mVersion and mWaitStates carry
 * data between those steps.
 */
package com.drabevan.hc.model;

import android.content.Context;
import android.content.Intent;

import com.drabevan.hc.LumiApplication;
import com.drabevan.hc.common.Command;
import com.drabevan.hc.common.Constant;
import com.drabevan.hc.common.DeviceConfig;
import com.drabevan.hc.common.Logger;
import com.drabevan.hc.controller.AppController;
import com.drabevan.hc.db.dao.DeviceDAO;
import com.drabevan.hc.db.dao.FloorDAO;
import com.drabevan.hc.db.dao.HcDAO;
import com.drabevan.hc.db.dao.IRCmdDAO;
import com.drabevan.hc.db.dao.RoomDAO;
import com.drabevan.hc.db.dao.RuleDeviceOutputDAO;
import com.drabevan.hc.db.dao.RuleTimeInputDAO;
import com.drabevan.hc.db.dao.RuleUserDAO;
import com.drabevan.hc.db.dao.UserDAO;
import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.entities.FLOOR;
import com.drabevan.hc.entities.IR_CMD;
import com.drabevan.hc.entities.ROOM;
import com.drabevan.hc.entities.RULE_DEVICE_OUTPUT;
import com.drabevan.hc.entities.RULE_TIME_INPUT;
import com.drabevan.hc.entities.RULE_USER;
import com.drabevan.hc.socket.ServerHC;
import com.drabevan.hc.util.PreferenceUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the frames the app sends to the hub and handles the frames the hub sends back.
 *
 * Frame (both directions), multi-byte numbers low byte first:
 *   header (HEADER_SIZE = 19 bytes): Command.VERSION_HEADER (1), source id (8 ASCII chars),
 *           destination id (8 ASCII chars), payload length (2)
 *   payload: command code (2), then the command's fields.
 * Texts are UTF-8, zero-padded to a fixed size (names 32, mobile token 256).
 * Payloads from the hub (after the command code):
 *   CMD_RESULT_LOGIN result(1) idUser(2); CMD_RECEIVER_VERSION_DATABASE version(4);
 *   CMD_INSERT_RECORD table(1) count(1) then per column kind(1: 0 int, 1 text) and int(4) or
 *     length(1)+bytes, columns in DatabaseHelper's order; answered by CMD_DATA_ACK table(1) result(1);
 *   CMD_SYNC_END result(1); CMD_UPDATE_STATE_DEVICE count(2) then per device id(2) state(4);
 *   CMD_CHANGE_PASSWORD_RESPOND result(1); CMD_NOTICE_MOBILE_ID mobileId(2); CMD_CONFIM_RULE ruleId(2);
 *   CMD_REQUEST_STUDY_IR (learn reply) type(1) result(2), when result is not 999 an IR row follows;
 *   CMD_NOTICE_STUDY_COMMAND_IR_NEW and CMD_CONFIRM_COMMAND_IR an IR row;
 *   CMD_REMOVE_COMMAND_IR id(2) result(1); CMD_NOTICE_REMOVE_COMMAND_IR id(2);
 *   IR row: id(2) deviceId(2) order(2) desc(4) name(32).
 */
public class HCMessage {
    private static final String TAG = "HCMessage";
    public static final int HEADER_SIZE = 19;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static HCMessage sInstance;

    /**
     * Set by send to the kind of the latest outgoing frame; sendData prints it with the payload in
     * the log.
     */
    public Command.MsgID msgid = Command.MsgID.NoMsg;
    /**
     * Filled from bytes 3..4 of a successful CMD_RESULT_LOGIN.
     */
    public int idUser = 0;
    /**
     * Key of the HC row whose VERSION column is read and updated during the database version
     * check; -1 until setIdHC is called.
     */
    private int idHC = -1;
    private String hcName = "";
    /**
     * Written into the header as exactly 8 bytes; the defaults are eight ASCII zeros.
     */
    private String destID = "00000000";
    private String sourceID = "00000000";
    /**
     * Length put into header bytes 17..18; send sets it from data.size() just before sendData.
     */
    private int mPayloadSize = 0;
    /**
     * Hub database version, kept from CMD_RECEIVER_VERSION_DATABASE until CMD_SYNC_END stores it.
     * It is volatile because receive runs on the reader thread.
     */
    private volatile int mVersion = -1;
    /**
     * True between requestAllStates and the next CMD_UPDATE_STATE_DEVICE, so the success message
     * shows once per state request.
     */
    private volatile boolean mWaitStates = false;

    public static synchronized HCMessage getInstance() {
        if (sInstance == null) {
            sInstance = new HCMessage();
        }
        return sInstance;
    }

    public int getIdHC() {
        return idHC;
    }

    public void setIdHC(int id) {
        idHC = id;
    }

    public String getHcName() {
        return hcName;
    }

    public void setHcName(String name) {
        hcName = name;
    }

    public int getIdUser() {
        return idUser;
    }

    public void setDestID(String id) {
        destID = id;
    }

    public void setSourceID(String id) {
        sourceID = id;
    }

    /**
     * Only records the payload length for the next header; nothing is sent here.
     */
    public void changeHeaderVersion(int payloadSize) {
        mPayloadSize = payloadSize;
    }

    /**
     * The length field comes from mPayloadSize, not from data, so a direct caller must first call
     * changeHeaderVersion(data.size()) or the header carries a stale length. For a keep alive the
     * payload is just the 2-byte code, so the frame is 21 bytes with bytes 17 and 18 set to 2 and
     * 0.
     */
    public void sendData(ArrayList<Byte> data) {
        byte[] frame = new byte[HEADER_SIZE + data.size()];
        frame[0] = Command.VERSION_HEADER;
        putId(frame, 1, sourceID);
        putId(frame, 9, destID);
        // Low byte first: a 300-byte payload (0x012C) gives 0x2C then 0x01.
        frame[17] = Converter.lowByte(mPayloadSize);
        frame[18] = Converter.highByte(mPayloadSize);
        for (int i = 0; i < data.size(); i++) {
            frame[HEADER_SIZE + i] = data.get(i);
        }
        Logger.showLogMessage(data, "send " + msgid);
        ServerHC.getInstance().write(frame);
    }

    /**
     * Copies the first 8 UTF-8 bytes of id; a shorter id is padded with ASCII '0' and a longer one
     * is cut at 8 bytes.
     */
    private static void putId(byte[] frame, int at, String id) {
        byte[] b = id.getBytes(UTF8);
        for (int i = 0; i < 8; i++) {
            frame[at + i] = i < b.length ? b[i] : (byte) '0';
        }
    }

    // Builders shared with IRMessage and DeviceMessage.
    static ArrayList<Byte> payload(int cmd) {
        // Every payload begins with its 2-byte command code, low byte first.
        ArrayList<Byte> data = new ArrayList<>();
        addInt16(data, cmd);
        return data;
    }

    /**
     * Keeps only the low 16 bits: 70000 (0x11170) goes out as 0x70, 0x11.
     */
    static void addInt16(ArrayList<Byte> data, int value) {
        data.add(Converter.lowByte(value));
        data.add(Converter.highByte(value));
    }

    /**
     * Four bytes, low first; negative values go as two's complement, so -1 becomes FF FF FF FF.
     */
    static void addInt32(ArrayList<Byte> data, int value) {
        for (int i = 0; i < 4; i++) {
            data.add((byte) (value >> (8 * i)));
        }
    }

    /**
     * null is sent as empty text. The bytes are cut at size and zero-padded, so "Hall" with size
     * 32 gives 4 bytes and 28 zeros; a multi-byte character can be split at the cut.
     */
    static void addText(ArrayList<Byte> data, String text, int size) {
        byte[] b = (text == null ? "" : text).getBytes(UTF8);
        for (int i = 0; i < size; i++) {
            data.add(i < b.length ? b[i] : 0);
        }
    }

    /**
     * Synchronized because both the main thread and the reader thread (acks, version and state
     * requests) send. Without the lock, two callers could interleave and a frame could carry
     * another payload's length or MsgID.
     */
    synchronized void send(Command.MsgID id, ArrayList<Byte> data) {
        msgid = id;
        changeHeaderVersion(data.size());
        sendData(data);
    }

    public void sendMessageLogin(String user, String pass, String alias) {
        ArrayList<Byte> data = payload(Command.CMD_LOGIN);
        addText(data, user, Command.CMD_LENGTH_TEXT);
        addText(data, pass, Command.CMD_LENGTH_TEXT);
        addText(data, alias, Command.CMD_LENGTH_TEXT);
        // Cleared so a state update arriving before this login's state request does not show the
        // success message.
        mWaitStates = false;
        send(Command.MsgID.MsgLogin, data);
    }

    public void sendLogoutRequest(int mobileId) {
        ArrayList<Byte> data = payload(Command.CMD_REQUEST_LOGOUT);
        addInt16(data, mobileId);
        send(Command.MsgID.MsgRequestLogout, data);
    }

    public void sendChangePassUser(String oldPass, String newPass) {
        ArrayList<Byte> data = payload(Command.CMD_REQUEST_CHANGE_PASS_USER);
        addText(data, oldPass, Command.CMD_LENGTH_TEXT);
        addText(data, newPass, Command.CMD_LENGTH_TEXT);
        send(Command.MsgID.MsgRequestChangePassUser, data);
    }

    public void sendMobileInfo(Integer type, String name, String registrationId) {
        ArrayList<Byte> data = payload(Command.CMD_MOBILE_INFOR);
        // Only the low byte of type is sent.
        data.add(Converter.lowByte(type));
        addText(data, name, Command.CMD_LENGTH_TEXT);
        addText(data, registrationId, Command.CMD_LENGTH_MOBILETOKEN);
        send(Command.MsgID.MsgMobileInfor, data);
    }

    public void sendKeepAlive() {
        send(Command.MsgID.MsgRequestKeepAlive, payload(Command.CMD_REQUEST_KEEP_ALIVE));
    }

    private void sendDataAck(int table, byte result) {
        ArrayList<Byte> data = payload(Command.CMD_DATA_ACK);
        // Echoes the table code so the hub can match the ack to the record it sent.
        data.add((byte) table);
        data.add(result);
        send(Command.MsgID.MsgDataAck, data);
    }

    private void requestAllStates() {
        // Set before sending so the reply, handled on the reader thread, is sure to see it.
        mWaitStates = true;
        send(Command.MsgID.MsgRequestAllStateDevice, payload(Command.CMD_REQUEST_ALL_STATE_DEVICE));
    }

    private static int u16(byte[] p, int at) {
        // Unsigned: bytes E7 03 give 999.
        return (p[at] & 0xFF) | (p[at + 1] & 0xFF) << 8;
    }

    private static int i32(byte[] p, int at) {
        // The result is a signed int: FF FF FF FF gives -1.
        return (p[at] & 0xFF) | (p[at + 1] & 0xFF) << 8 | (p[at + 2] & 0xFF) << 16 | (p[at + 3] & 0xFF) << 24;
    }

    private static String text(byte[] p, int at, int size) {
        int end = at;
        // Stops at the first zero byte or after size bytes, whichever comes first.
        while (end < at + size && p[end] != 0) {
            end++;
        }
        return new String(p, at, end - at, UTF8);
    }

    /** Handles one payload from the hub; called on ServerHC's reader thread. */
    public void receive(byte[] p) {
        Context ctx = LumiApplication.getContext();
        // There are no length checks. A payload too short for its command throws, and
        // ServerHC.read logs that and goes on with the next frame.
        int cmd = u16(p, 0);
        Logger.d(TAG, "receive 0x" + Integer.toHexString(cmd) + " (" + p.length + " bytes)");
        switch (cmd) {
        case Command.CMD_RESULT_LOGIN:
            // p[2] is a signed byte compared with the success code; on failure the chain stops at
            // the login error message.
            if (p[2] == Command.CMD_LOGIN_SUCCESS) {
                idUser = u16(p, 3);
                send(Command.MsgID.MsgRequestVersionDatabase, payload(Command.CMD_REQUEST_VERSION_DATABASE));
            } else {
                Constant.displayMessageLogin(ctx, p[2]);
            }
            break;
        case Command.CMD_RECEIVER_VERSION_DATABASE: {
            int version = i32(p, 2);
            HcDAO hcDAO = new HcDAO(ctx);
            int local = hcDAO.getIntColumn("VERSION", idHC);
            hcDAO.close();
            Logger.d(TAG, "database version hub == " + version + " local == " + local, true);
            // Equal versions skip the sync. Otherwise all local tables are reset, the sync flag is
            // set, and the version waits in mVersion until CMD_SYNC_END.
            if (local == version) {
                requestAllStates();
            } else {
                mVersion = version;
                AppController.getInstance().resetAllDatabase();
                ServerHC.getInstance().setIsSyncData(true);
                send(Command.MsgID.MsgRequestDataUser, payload(Command.CMD_REQUEST_DATA_USER));
            }
            break;
        }
        case Command.CMD_INSERT_RECORD: {
            int table = p[2] & 0xFF;
            try {
                // Each record is acked either way. A column of the wrong kind makes insertRecord's
                // cast throw, which leads to a failure ack and an error message.
                insertRecord(ctx, table, columns(p));
                sendDataAck(table, Command.CMD_ACK_SUCCESS);
            } catch (Exception e) {
                Logger.e(TAG, "insert into table " + table + " failed: " + e, true);
                sendDataAck(table, Command.CMD_ACK_INSERT_FAIL);
                Constant.displayMessageLogin(ctx, Constant.ERROR_CODE.RECEIVE_DATA_FAIL);
            }
            break;
        }
        case Command.CMD_SYNC_END:
            // The hub version is saved only after a successful sync end; states are requested only
            // after that.
            if (p[2] == Command.CMD_SYNC_END_SUCCESS) {
                HcDAO hcDAO = new HcDAO(ctx);
                hcDAO.updateVersionDB(idHC, mVersion);
                hcDAO.close();
                ServerHC.getInstance().setIsSyncData(false);
                requestAllStates();
            } else {
                Constant.displayMessageLogin(ctx, Constant.ERROR_CODE.SYNC_END_FAIL);
            }
            break;
        case Command.CMD_UPDATE_STATE_DEVICE:
            updateStates(ctx, p);
            break;
        case Command.CMD_RESPONSE_KEEP_ALIVE:
            Logger.d(TAG, "keep alive answered");
            break;
        case Command.CMD_CHANGE_PASSWORD_RESPOND:
            Constant.displayMessage(ctx, p[2]);
            break;
        case Command.CMD_NOTICE_MOBILE_ID:
            PreferenceUtils.setInt(ctx, Constant.PreferenceKey.MOBILE_ID_KEY, u16(p, 2));
            break;
        case Command.CMD_CONFIM_RULE:
            Constant.displayMessage(ctx, u16(p, 2));
            break;
        case Command.CMD_REQUEST_STUDY_IR: {
            // p[2] is read as a signed byte. A result of 999 carries no IR row; any other result
            // has the row from offset 5.
            int type = p[2];
            int result = u16(p, 3);
            if (result != 999) {
                storeIr(ctx, p, 5, false);
                broadcastIrChange(ctx);
            }
            // Type 2 reports through displayMessage, and every other type shows the result through
            // displayAirId.
            if (type == 2) {
                Constant.displayMessage(ctx, result);
            } else {
                Constant.displayAirId(ctx, result);
            }
            break;
        }
        case Command.CMD_CONFIRM_COMMAND_IR:
            // The confirmed row updates the existing IR_CMD entry in place, and then message code
            // 0 is shown.
            storeIr(ctx, p, 2, true);
            broadcastIrChange(ctx);
            Constant.displayMessage(ctx, 0);
            break;
        case Command.CMD_NOTICE_STUDY_COMMAND_IR_NEW:
            storeIr(ctx, p, 2, false);
            broadcastIrChange(ctx);
            break;
        case Command.CMD_REMOVE_COMMAND_IR:
            // A result byte of 0 means the hub removed the command, so it is deleted locally; the
            // result is shown in every case.
            if (p[4] == 0) {
                IRCmdDAO irCmdDAO = new IRCmdDAO(ctx);
                irCmdDAO.deleteCmdToDB(u16(p, 2));
                irCmdDAO.close();
                broadcastIrChange(ctx);
            }
            Constant.displayMessage(ctx, p[4]);
            break;
        case Command.CMD_NOTICE_REMOVE_COMMAND_IR: {
            IRCmdDAO irCmdDAO = new IRCmdDAO(ctx);
            irCmdDAO.deleteCmdToDB(u16(p, 2));
            irCmdDAO.close();
            broadcastIrChange(ctx);
            break;
        }
        default:
            Logger.e(TAG, "unhandled command 0x" + Integer.toHexString(cmd), true);
            break;
        }
    }

    private void updateStates(Context ctx, byte[] p) {
        // Records are 6 bytes each from offset 4: for i = 1 the id is at bytes 10..11 and the
        // state at 12..15.
        int count = u16(p, 2);
        DeviceDAO deviceDAO = new DeviceDAO(ctx);
        try {
            for (int i = 0; i < count; i++) {
                int id = u16(p, 4 + 6 * i);
                int state = i32(p, 6 + 6 * i);
                deviceDAO.updateDeviceStateToDB(id, state);
                // The row is read again after the write so the broadcast carries the stored
                // device; ids with no local row are skipped.
                DEVICE device = deviceDAO.getDeviceByIdFromDB(id);
                if (device == null) {
                    continue;
                }
                Intent intent = new Intent(Constant.RELOAD_DEVICE_STATE_EVENT);
                intent.putExtra("device", device);
                ctx.sendBroadcast(intent);
                // Humidity, lux and temperature sensors (111..113) also refresh the air screens.
                if (device.getTYPE() >= DeviceConfig.ICON_HUMIDITY && device.getTYPE() <= DeviceConfig.ICON_TEMP) {
                    ctx.sendBroadcast(new Intent(Constant.UPDATE_AIR_REAL_STATE_EVENT));
                }
            }
        } finally {
            deviceDAO.close();
        }
        // This runs even when count is 0, so an empty reply still ends the wait with the success
        // message.
        if (mWaitStates) {
            mWaitStates = false;
            Constant.displayMessageLogin(ctx, Constant.ERROR_CODE.RECEIVE_DEVICE_STATE_SUCCESS);
        }
    }

    /** Writes the IR row at p[at]: updated in place when confirming, otherwise replaced. */
    private void storeIr(Context ctx, byte[] p, int at, boolean update) {
        IR_CMD cmd = new IR_CMD();
        cmd.setID(u16(p, at));
        cmd.setDEVICE_ID(u16(p, at + 2));
        cmd.set_ORDER(u16(p, at + 4));
        // CMD_ID takes the same id as ID, because the frame row has no separate command id.
        cmd.setCMD_ID(u16(p, at));
        cmd.setCMD_DESC(i32(p, at + 6));
        // With at = 5 the fields sit at id 5..6, deviceId 7..8, order 9..10, desc 11..14, and the
        // name from 15.
        cmd.setNAME(text(p, at + 10, Command.CMD_LENGTH_TEXT));
        IRCmdDAO irCmdDAO = new IRCmdDAO(ctx);
        try {
            if (update) {
                irCmdDAO.updateIRCmdToDB(cmd);
            } else {
                // Delete then insert, so a repeated notice for the same id leaves a single row.
                irCmdDAO.deleteCmdToDB(cmd.getID());
                irCmdDAO.insertIRCmdToDB(cmd);
            }
        } finally {
            irCmdDAO.close();
        }
    }

    /** The IR screens (TVFragment, NumberDialog, AirFragment) reload their commands from IR_CMD on these. */
    private void broadcastIrChange(Context ctx) {
        ctx.sendBroadcast(new Intent(Constant.UPDATE_TV_STATE_EVENT));
        ctx.sendBroadcast(new Intent(Constant.UPDATE_AIR_STATE_EVENT));
    }

    private static List<Object> columns(byte[] p) {
        List<Object> values = new ArrayList<>();
        // Column count is at p[3] and entries start at 4. Kind 0 is a 4-byte int and any other
        // kind is text with a 1-byte length, so at most 255 bytes. Example: 00 07 00 00 00 01 04
        // 'H' 'a' 'l' 'l' gives [7, "Hall"], and the next entry starts at 15.
        int count = p[3] & 0xFF;
        int at = 4;
        for (int i = 0; i < count; i++) {
            if (p[at++] == 0) {
                values.add(i32(p, at));
                at += 4;
            } else {
                int length = p[at++] & 0xFF;
                values.add(new String(p, at, length, UTF8));
                at += length;
            }
        }
        return values;
    }

    private static void insertRecord(Context ctx, int table, List<Object> v) {
        // Columns are taken by position and cast, so the hub's column order must match these
        // indices.
        switch (table) {
        case Command.CMD_TABLE_FLOOR: {
            FLOOR floor = new FLOOR();
            floor.setID((Integer) v.get(0));
            floor.setNAME((String) v.get(1));
            floor.set_ORDER((Integer) v.get(2));
            FloorDAO dao = new FloorDAO(ctx);
            dao.insertFloorToDB(floor);
            dao.close();
            break;
        }
        case Command.CMD_TABLE_ROOM: {
            ROOM room = new ROOM();
            room.setID((Integer) v.get(0));
            room.setFLOOR_ID((Integer) v.get(1));
            room.setNAME((String) v.get(2));
            room.set_ORDER((Integer) v.get(3));
            RoomDAO dao = new RoomDAO(ctx);
            dao.insertRoomToDB(room);
            dao.close();
            break;
        }
        case Command.CMD_TABLE_DEVICE: {
            DEVICE device = new DEVICE();
            device.setID((Integer) v.get(0));
            device.setPHYSIC_ID((Integer) v.get(1));
            device.setPHYSIC_POS((Integer) v.get(2));
            device.setTYPE((Integer) v.get(3));
            device.setNAME((String) v.get(4));
            device.setROOM_ID((Integer) v.get(5));
            device.set_ORDER((Integer) v.get(6));
            device.setSTATE((Integer) v.get(7));
            DeviceDAO dao = new DeviceDAO(ctx);
            dao.insertDeviceToDB(device);
            dao.close();
            break;
        }
        case Command.CMD_TABLE_USER: {
            UserDAO dao = new UserDAO(ctx);
            dao.insertUserToDB((Integer) v.get(0), (Integer) v.get(1), (String) v.get(2), (String) v.get(3),
                    (String) v.get(4), (String) v.get(5));
            dao.close();
            break;
        }
        case Command.CMD_TABLE_IR_CMD: {
            IR_CMD cmd = new IR_CMD();
            cmd.setID((Integer) v.get(0));
            cmd.setDEVICE_ID((Integer) v.get(1));
            cmd.set_ORDER((Integer) v.get(2));
            // In this table the column order is ID, DEVICE_ID, _ORDER, CMD_ID, NAME, CMD_DESC,
            // which differs from the IR row layout in frames.
            cmd.setCMD_ID((Integer) v.get(3));
            cmd.setNAME((String) v.get(4));
            cmd.setCMD_DESC((Integer) v.get(5));
            IRCmdDAO dao = new IRCmdDAO(ctx);
            dao.insertIRCmdToDB(cmd);
            dao.close();
            break;
        }
        case Command.CMD_TABLE_RULE_USER: {
            RuleUserDAO dao = new RuleUserDAO(ctx);
            dao.insertRuleUserToDB(new RULE_USER((Integer) v.get(0), (Integer) v.get(1), (String) v.get(2),
                    (Integer) v.get(3), (Integer) v.get(4), (Integer) v.get(5), (Integer) v.get(6), (Integer) v.get(7)));
            dao.close();
            break;
        }
        case Command.CMD_TABLE_RULE_TIME_INPUT: {
            RuleTimeInputDAO dao = new RuleTimeInputDAO(ctx);
            dao.insertRuleTimeInputToDB(new RULE_TIME_INPUT((Integer) v.get(0), (Integer) v.get(1), (Integer) v.get(2),
                    (Integer) v.get(3), (Integer) v.get(4), (Integer) v.get(5), (Integer) v.get(6)));
            dao.close();
            break;
        }
        case Command.CMD_TABLE_RULE_DEVICE_OUTPUT: {
            RuleDeviceOutputDAO dao = new RuleDeviceOutputDAO(ctx);
            dao.insertRuleDeviceOutputToDB(new RULE_DEVICE_OUTPUT((Integer) v.get(0), (Integer) v.get(1),
                    (Integer) v.get(2), (Integer) v.get(3)));
            dao.close();
            break;
        }
        default:
            // No exception is thrown here, so receive still acks an unknown table as a success.
            Logger.d(TAG, "table " + table + " is not kept on the phone");
            break;
        }
    }
}
