package com.drabevan.hc.entities;

/**
 * A row of the IR_CMD table: a learned IR command of a device. _ORDER is the remote button it is
 * bound to (DeviceConfig.TV / DH), 0 for an air-conditioner command described by CMD_DESC.
 */
public class IR_CMD {
    private int ID;
    private int DEVICE_ID;
    private int _ORDER;
    private int CMD_ID;
    private String NAME;
    private int CMD_DESC;

    public IR_CMD() {
    }

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public int getDEVICE_ID() { return DEVICE_ID; }
    public void setDEVICE_ID(int DEVICE_ID) { this.DEVICE_ID = DEVICE_ID; }
    public int get_ORDER() { return _ORDER; }
    public void set_ORDER(int _ORDER) { this._ORDER = _ORDER; }
    public int getCMD_ID() { return CMD_ID; }
    public void setCMD_ID(int CMD_ID) { this.CMD_ID = CMD_ID; }
    public String getNAME() { return NAME; }
    public void setNAME(String NAME) { this.NAME = NAME; }
    public int getCMD_DESC() { return CMD_DESC; }
    public void setCMD_DESC(int CMD_DESC) { this.CMD_DESC = CMD_DESC; }
}
