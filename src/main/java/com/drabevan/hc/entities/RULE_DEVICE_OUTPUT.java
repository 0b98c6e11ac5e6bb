/*
 * Plain holder for one rule output, naming the rule, the device and the value to set. It can be
 * built empty and filled through setters, or built in one call with all four values.
 */
package com.drabevan.hc.entities;

/**
 * A row of the RULE_DEVICE_OUTPUT table: the value a rule sets on a device.
 */
public class RULE_DEVICE_OUTPUT {
    private int ID;
    private int RULE_USER_ID;
    private int DEVICE_ID;
    private int VALUE;

    public RULE_DEVICE_OUTPUT() {
    }

    /**
     * Stores the arguments as given, with no checks on the IDs.
     */
    public RULE_DEVICE_OUTPUT(int ID, int RULE_USER_ID, int DEVICE_ID, int VALUE) {
        this.ID = ID;
        this.RULE_USER_ID = RULE_USER_ID;
        this.DEVICE_ID = DEVICE_ID;
        this.VALUE = VALUE;
    }

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public int getRULE_USER_ID() { return RULE_USER_ID; }
    public void setRULE_USER_ID(int RULE_USER_ID) { this.RULE_USER_ID = RULE_USER_ID; }
    public int getDEVICE_ID() { return DEVICE_ID; }
    public void setDEVICE_ID(int DEVICE_ID) { this.DEVICE_ID = DEVICE_ID; }
    public int getVALUE() { return VALUE; }
    public void setVALUE(int VALUE) { this.VALUE = VALUE; }
}
