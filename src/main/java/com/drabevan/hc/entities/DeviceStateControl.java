package com.drabevan.hc.entities;

/**
 * One device and the state to send it in a CMD_CONTROL_DEVICE message.
 */
public class DeviceStateControl {
    private int deviceId;
    private int state;

    public DeviceStateControl(int deviceId, int state) {
        this.deviceId = deviceId;
        this.state = state;
    }

    public int getDeviceId() { return deviceId; }
    public int getState() { return state; }
}
