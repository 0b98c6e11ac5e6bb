/*
 * Builds binary rule-management packets and hands them to the shared HCMessage singleton for
 * sending. Each static method first sets HCMessage's msgid. It then builds a little-endian byte
 * list that starts with a 16-bit command code. Finally it passes the list's length to
 * changeHeaderVersion and only then calls sendData. The create method also reads the session's
 * idUser from HCMessage and serializes six lists of rule inputs and outputs, four of which use the
 * inner holder classes declared here.
 */
package com.drabevan.hc.model;

import com.google.common.primitives.Bytes;
import com.drabevan.hc.common.Command;
import com.drabevan.hc.common.Logger;
import com.drabevan.hc.entities.RULE_DEVICE_OUTPUT;
import com.drabevan.hc.entities.RULE_TIME_INPUT;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class Rule {
    private static final String TAG = Rule.class.getCanonicalName();

    /**
     * Writes a 46-byte fixed part, then one entry per list element, each tagged with a 16-bit kind
     * from 1 to 6. The fixed part holds the command, idUser, the 32-byte name, type, avatar,
     * floor, room and the entry count. For example, one DeviceInput and one IrOutput give 46 + 10
     * + 3 = 59 bytes. All-empty lists give a 46-byte packet with count 0. A null list or name
     * throws NullPointerException when it is first used.
     */
    public static void sendCreateRuleUserOne(String nameRule, int type, int avatar, int idFloor, int idRoom,
                                             ArrayList<DeviceInput> deviceInputs, ArrayList<RULE_TIME_INPUT> timeInputs, ArrayList<RULE_DEVICE_OUTPUT> deviceOutputs,
                                             ArrayList<IrOutput> irOutputs, ArrayList<SmsOutput> smsOutputs, ArrayList<PushOutput> pushOutputs) {
        Logger.d(TAG, "sendCreateRuleUserOne", true);
        HCMessage.getInstance().msgid = Command.MsgID.MsgCreateRuleUserOne;
        ArrayList<Byte> Data = new ArrayList<> ();
        // CMD_CREAT_RULE_USER_ONE is 0x0600, so the packet starts with bytes 00 06.
        Data.add(Converter.lowByte(Command.CMD_CREAT_RULE_USER_ONE));
        Data.add(Converter.highByte(Command.CMD_CREAT_RULE_USER_ONE));
        Data.add(Converter.lowByte(HCMessage.getInstance().idUser));
        Data.add(Converter.highByte(HCMessage.getInstance().idUser));
        byte[] namerulearray = nameRule.getBytes(Charset.forName("UTF-8"));
        Data.addAll(Bytes.asList(namerulearray).subList(0, Math.min(namerulearray.length, Command.CMD_LENGTH_TEXT)));
        // Pads the name with zeros up to 32 bytes. The length is counted in UTF-8 bytes, not
        // characters. A longer name is cut to its first 32 bytes.
        for (int i = 0; i < Command.CMD_LENGTH_TEXT - namerulearray.length; i++) {
            Data.add((byte) 0);
        }
        Data.add(Converter.lowByte(type));
        Data.add(Converter.highByte(type));
        Data.add(Converter.lowByte(avatar));
        Data.add(Converter.highByte(avatar));
        Data.add(Converter.lowByte(idFloor));
        Data.add(Converter.highByte(idFloor));
        Data.add(Converter.lowByte(idRoom));
        Data.add(Converter.highByte(idRoom));

        // The count is the sum of all six list sizes, not one count per kind, and it is sent in
        // two bytes.
        Integer number = 0;
        number += deviceInputs.size();
        // Entries are gathered in a separate list because the count must come before them in the
        // packet, and the count is only known once every list has been added.
        ArrayList<Byte> param = new ArrayList<>();
        for (int i = 0; i < deviceInputs.size(); i++) {
            param.add(Converter.lowByte(1));               //device input
            param.add(Converter.highByte(1));
            // Single-byte fields keep only the low 8 bits of the int, so a combine of 257 is sent
            // as 1.
            param.add((byte) deviceInputs.get(i).combine);
            param.add(Converter.lowByte(deviceInputs.get(i).idDevice));
            param.add(Converter.highByte(deviceInputs.get(i).idDevice));
            param.add((byte) deviceInputs.get(i).condition);
            // The 32-bit value is written low byte first by shifting, so 0x01020304 is sent as 04
            // 03 02 01. Each device input entry is 10 bytes: 2 for the kind, 1 for combine, 2 for
            // the id, 1 for the condition and 4 for the value.
            param.add((byte) deviceInputs.get(i).value);
            param.add(((byte) ((deviceInputs.get(i).value >> 8) & 0xFF)));
            param.add(((byte) ((deviceInputs.get(i).value >> 16) & 0xFF)));
            param.add(((byte) ((deviceInputs.get(i).value >> 24) & 0xFF)));
        }
        number += timeInputs.size();
        for (int i = 0; i < timeInputs.size(); i++) {
            // Each time entry is 7 bytes: kind 2 and five single-byte fields, so any field above
            // 255 loses its high bits.
            param.add(Converter.lowByte(2));               //time input
            param.add(Converter.highByte(2));
            param.add((byte) timeInputs.get(i).getCOMBINE());                    //COMBINE
            param.add((byte) timeInputs.get(i).getCONDITION());          //CONDITION
            param.add((byte) timeInputs.get(i).getHOUR());                       //HOUR
            param.add((byte) timeInputs.get(i).getMIN());                             //MIN
            param.add((byte) timeInputs.get(i).getREPEAT());                 //REPEAT
        }
        number += deviceOutputs.size();
        for (int i = 0; i < deviceOutputs.size(); i++) {
            // Each device output entry is 8 bytes: kind 3, a 16-bit device id and a 32-bit value
            // in the same byte order as device inputs.
            param.add(Converter.lowByte(3));               //device output
            param.add(Converter.highByte(3));
            param.add(Converter.lowByte(deviceOutputs.get(i).getDEVICE_ID()));               //DEVICE_ID
            param.add(Converter.highByte(deviceOutputs.get(i).getDEVICE_ID()));
            param.add((byte) deviceOutputs.get(i).getVALUE());                                                                          //VALUE
            param.add((byte) ((deviceOutputs.get(i).getVALUE() >> 8) & 0xFF));
            param.add((byte) ((deviceOutputs.get(i).getVALUE() >> 16) & 0xFF));
            param.add((byte) ((deviceOutputs.get(i).getVALUE() >> 24) & 0xFF));
        }
        number += irOutputs.size();
        for (int i = 0; i < irOutputs.size(); i++) {
            // IR entries are 3 bytes, and only the low byte of the command id is sent.
            param.add(Converter.lowByte(4));               //IR output
            param.add(Converter.highByte(4));
            param.add((byte) irOutputs.get(i).idIrCmd);
        }
        number += smsOutputs.size();
        // Each SMS entry is 514 bytes: type 5, then the number and the message, each zero-padded
        // or cut to 256 UTF-8 bytes.
        for (int i = 0; i < smsOutputs.size(); i++) {
            param.add(Converter.lowByte(5));               //SMS output
            param.add(Converter.highByte(5));
            // A 12-byte ASCII number becomes 12 bytes followed by 244 zeros; an empty string
            // becomes 256 zeros.
            byte[] numberarray = smsOutputs.get(i).number.getBytes(Charset.forName("UTF-8"));
            param.addAll(Bytes.asList(numberarray).subList(0, Math.min(numberarray.length, 256)));
            for (int j = 0; j < 256 - numberarray.length; j++) {
                param.add((byte) 0);
            }
            byte[] messagearray = smsOutputs.get(i).message.getBytes(Charset.forName("UTF-8"));
            param.addAll(Bytes.asList(messagearray).subList(0, Math.min(messagearray.length, 256)));
            for (int j = 0; j < 256 - messagearray.length; j++) {
                param.add((byte) 0);
            }
        }
        number += pushOutputs.size();
        // Each push entry is 260 bytes: type 6, the id user and the message padded or cut to 256 bytes.
        for (int i = 0; i < pushOutputs.size(); i++) {
            param.add(Converter.lowByte(6));               //push output
            param.add(Converter.highByte(6));
            param.add(Converter.lowByte(HCMessage.getInstance().idUser));               //idUser
            param.add(Converter.highByte(HCMessage.getInstance().idUser));
            byte[] messagearray = pushOutputs.get(i).message.getBytes(Charset.forName("UTF-8"));
            param.addAll(Bytes.asList(messagearray).subList(0, Math.min(messagearray.length, 256)));
            for (int j = 0; j < 256 - messagearray.length; j++) {
                param.add((byte) 0);
            }
        }
        // The count follows the room id, so a reader finds it at offset 44 of the payload.
        Data.add(Converter.lowByte(number));               //number
        Data.add(Converter.highByte(number));
        Data.addAll(param);

        // The size passed covers the fixed part plus every entry, so this call must follow the
        // appending of param.
        HCMessage.getInstance().changeHeaderVersion(Data.size());
        HCMessage.getInstance().sendData(Data);
    }

    /**
     * Non-static inner class: creating one needs an enclosing Rule instance. Its package-private
     * fields default to 0 and are read directly by sendCreateRuleUserOne.
     */
    public class DeviceInput {
        int combine = 0;
        int idDevice = 0;
        int condition = 0;
        int value = 0;
    }

    /**
     * With the default empty strings, an entry still carries 512 zero bytes after its kind.
     */
    public class  SmsOutput{
        String number = "";
        String message = "";
    }

    public class PushOutput{
        int idUser = 0;
        String message = "";
    }

    public class IrOutput{
        int idIrCmd = 0;
    }

    /**
     * The payload is 4 bytes: the command followed by the 16-bit rule id, low byte first.
     */
    public static void sendDeleteRuleUser(int idRule) {
        Logger.d(TAG, "sendDeleteRuleUser --- idRule == " + idRule, true);
        HCMessage.getInstance().msgid = Command.MsgID.MsgDeleteRuleUser;
        ArrayList<Byte> Data = new ArrayList<> ();
        // CMD_DELETE_RULE_USER is 0x0609, sent as 09 06, followed by the 16-bit rule id.
        Data.add(Converter.lowByte(Command.CMD_DELETE_RULE_USER));
        Data.add(Converter.highByte(Command.CMD_DELETE_RULE_USER));
        Data.add(Converter.lowByte(idRule));
        Data.add(Converter.highByte(idRule));

        HCMessage.getInstance().changeHeaderVersion(Data.size());
        HCMessage.getInstance().sendData(Data);
    }

    /**
     * Uses the same 4-byte layout as delete, but with CMD_ACTIVE_RULE and MsgActiveRule.
     */
    public static void sendActiveRule(int idRule) {
        Logger.d(TAG, "sendActiveRule --- idRule == " + idRule, true);
        HCMessage.getInstance().msgid = Command.MsgID.MsgActiveRule;
        ArrayList<Byte> Data = new ArrayList<> ();
        Data.add(Converter.lowByte(Command.CMD_ACTIVE_RULE));
        Data.add(Converter.highByte(Command.CMD_ACTIVE_RULE));
        Data.add(Converter.lowByte(idRule));
        Data.add(Converter.highByte(idRule));

        HCMessage.getInstance().changeHeaderVersion(Data.size());
        HCMessage.getInstance().sendData(Data);
    }

    /**
     * The payload is 6 bytes: the command, the 16-bit rule id and the 16-bit enable value, each
     * low byte first.
     */
    public static void sendEnableRule(int idRule, int enable) {
        Logger.e(TAG, "sendEnableRule:   idRule == " + idRule + " - enable == " + enable);
        HCMessage.getInstance().msgid = Command.MsgID.MsgEnableRule;
        ArrayList<Byte> Data = new ArrayList<> ();
        // CMD_RULE_ENABLE is 0x060C. The enable flag is sent as a 16-bit field, not a single byte.
        Data.add(Converter.lowByte(Command.CMD_RULE_ENABLE));
        Data.add(Converter.highByte(Command.CMD_RULE_ENABLE));
        // The rule id comes before the enable flag, so swapping these pairs would send the flag as
        // the rule id.
        Data.add(Converter.lowByte(idRule));
        Data.add(Converter.highByte(idRule));
        Data.add(Converter.lowByte(enable));
        Data.add(Converter.highByte(enable));

        HCMessage.getInstance().changeHeaderVersion(Data.size());
        HCMessage.getInstance().sendData(Data);
    }
}
