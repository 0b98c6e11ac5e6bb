package com.drabevan.hc.model;

import com.drabevan.hc.common.Command;
import com.drabevan.hc.common.Logger;

import java.util.ArrayList;

/**
 * IR remote requests to the hub (frame layout in HCMessage). The hub answers a learn with 999
 * while it listens and then with the new command id; see HCMessage.receive.
 */
public class IRMessage {
    private static final String TAG = "IRMessage";

    /** CMD_REQUEST_STUDY_IR: deviceId(2) type(1) order(2). */
    public static void requestLearnIR(int deviceId, int type, int order) {
        Logger.d(TAG, "requestLearnIR deviceId == " + deviceId + " type == " + type + " order == " + order, true);
        ArrayList<Byte> data = HCMessage.payload(Command.CMD_REQUEST_STUDY_IR);
        HCMessage.addInt16(data, deviceId);
        data.add((byte) type);
        HCMessage.addInt16(data, order);
        HCMessage.getInstance().send(Command.MsgID.MsgRequestLearnIR, data);
    }

    /** CMD_REQUEST_CANCEL_STUDY_IR: deviceId(2). */
    public static void cancelLearnIR(int deviceId) {
        Logger.d(TAG, "cancelLearnIR deviceId == " + deviceId, true);
        ArrayList<Byte> data = HCMessage.payload(Command.CMD_REQUEST_CANCEL_STUDY_IR);
        HCMessage.addInt16(data, deviceId);
        HCMessage.getInstance().send(Command.MsgID.MsgCancelLearnIR, data);
    }

    /** CMD_REMOVE_COMMAND_IR: id(2). */
    public static void removeCommandIR(int id) {
        ArrayList<Byte> data = HCMessage.payload(Command.CMD_REMOVE_COMMAND_IR);
        HCMessage.addInt16(data, id);
        HCMessage.getInstance().send(Command.MsgID.MsgRemoveCommandIR, data);
    }

    /** CMD_ACTIVE_COMMAND_IR: id(2). */
    public static void activeCommandIR(int id) {
        ArrayList<Byte> data = HCMessage.payload(Command.CMD_ACTIVE_COMMAND_IR);
        HCMessage.addInt16(data, id);
        HCMessage.getInstance().send(Command.MsgID.MsgActiveCommandIR, data);
    }

    /**
     * CMD_UPDATE_INFO_COMMAND_IR: id(2) name(32) desp1..desp4 (one byte each). The hub keeps them
     * as CMD_DESC = desp1 | desp2 << 8 | desp3 << 16 | desp4 << 24 (Converter.inttoDesc reverses it).
     */
    public static void addInformantionIR(int id, String name, int desp1, int desp2, int desp3, int desp4) {
        ArrayList<Byte> data = HCMessage.payload(Command.CMD_UPDATE_INFO_COMMAND_IR);
        HCMessage.addInt16(data, id);
        HCMessage.addText(data, name, Command.CMD_LENGTH_TEXT);
        data.add((byte) desp1);
        data.add((byte) desp2);
        data.add((byte) desp3);
        data.add((byte) desp4);
        HCMessage.getInstance().send(Command.MsgID.MsgAddInformantionIR, data);
    }
}
