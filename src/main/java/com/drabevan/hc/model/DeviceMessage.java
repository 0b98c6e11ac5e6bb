package com.drabevan.hc.model;

import com.drabevan.hc.common.Command;
import com.drabevan.hc.entities.DeviceStateControl;

import java.util.ArrayList;

/**
 * CMD_CONTROL_DEVICE (frame layout in HCMessage): count(1), then per device id(2), value size(1)
 * and the value low byte first. States and levels go as 2 bytes, an RGB colour as 4.
 */
public class DeviceMessage {

    public static void sendDeviceControl(ArrayList<DeviceStateControl> controls) {
        send(controls, 2);
    }

    public static void sendDeviceControlRGB(ArrayList<DeviceStateControl> controls) {
        send(controls, 4);
    }

    private static void send(ArrayList<DeviceStateControl> controls, int size) {
        ArrayList<Byte> data = HCMessage.payload(Command.CMD_CONTROL_DEVICE);
        data.add((byte) controls.size());
        for (DeviceStateControl control : controls) {
            HCMessage.addInt16(data, control.getDeviceId());
            data.add((byte) size);
            for (int i = 0; i < size; i++) {
                data.add((byte) (control.getState() >> (8 * i)));
            }
        }
        HCMessage.getInstance().send(Command.MsgID.MsgControlDevice, data);
    }
}
