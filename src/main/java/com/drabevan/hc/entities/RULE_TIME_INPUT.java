/*
 * Carries one time trigger of a rule, plus values copied from its rule, output and device, so one
 * object fills one list row and can be passed as a Parcel. RuleTimeInputDAO.query builds it with
 * the seven-value constructor and then the setters. query sets VALUE and DEVICE_TYPE only for
 * schedule lists, so they stay 0 for scenes.
 */
package com.drabevan.hc.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the RULE_TIME_INPUT table. The scene and schedule lists also carry the rule's NAME,
 * AVATAR and ENABLE (RULE_USER), the output's VALUE and the device's DEVICE_TYPE; selected is UI
 * state only.
 */
public class RULE_TIME_INPUT implements Parcelable {
    private int ID;
    private int RULE_USER_ID;
    private int COMBINE;
    private int CONDITION;
    /**
     * HOUR and MIN are stored as given, with no range check here.
     */
    private int HOUR;
    private int MIN;
    private int REPEAT;
    private String NAME;
    private int AVATAR;
    private int ENABLE;
    private int DEVICE_TYPE;
    private int VALUE;
    private boolean selected;

    public RULE_TIME_INPUT() {
    }

    /**
     * Sets only the seven table columns. NAME stays null, AVATAR, ENABLE, DEVICE_TYPE and VALUE
     * stay 0, and selected stays false until the setters run.
     */
    public RULE_TIME_INPUT(int ID, int RULE_USER_ID, int COMBINE, int CONDITION, int HOUR, int MIN, int REPEAT) {
        this.ID = ID;
        this.RULE_USER_ID = RULE_USER_ID;
        this.COMBINE = COMBINE;
        this.CONDITION = CONDITION;
        this.HOUR = HOUR;
        this.MIN = MIN;
        this.REPEAT = REPEAT;
    }

    /**
     * Reads the thirteen values in the same order writeToParcel writes them. Reordering only one
     * side shifts every later field, and the String NAME is read in the eighth position.
     */
    protected RULE_TIME_INPUT(Parcel in) {
        ID = in.readInt();
        RULE_USER_ID = in.readInt();
        COMBINE = in.readInt();
        CONDITION = in.readInt();
        HOUR = in.readInt();
        MIN = in.readInt();
        REPEAT = in.readInt();
        NAME = in.readString();
        AVATAR = in.readInt();
        ENABLE = in.readInt();
        DEVICE_TYPE = in.readInt();
        VALUE = in.readInt();
        selected = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeInt(RULE_USER_ID);
        dest.writeInt(COMBINE);
        dest.writeInt(CONDITION);
        dest.writeInt(HOUR);
        dest.writeInt(MIN);
        dest.writeInt(REPEAT);
        dest.writeString(NAME);
        dest.writeInt(AVATAR);
        dest.writeInt(ENABLE);
        dest.writeInt(DEVICE_TYPE);
        dest.writeInt(VALUE);
        // Writes selected as 1 or 0, and the Parcel constructor reads it back with == 1.
        dest.writeInt(selected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild objects from a Parcel.
     */
    public static final Creator<RULE_TIME_INPUT> CREATOR = new Creator<RULE_TIME_INPUT>() {
        @Override
        public RULE_TIME_INPUT createFromParcel(Parcel in) {
            return new RULE_TIME_INPUT(in);
        }

        @Override
        public RULE_TIME_INPUT[] newArray(int size) {
            return new RULE_TIME_INPUT[size];
        }
    };

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public int getRULE_USER_ID() { return RULE_USER_ID; }
    public void setRULE_USER_ID(int RULE_USER_ID) { this.RULE_USER_ID = RULE_USER_ID; }
    public int getCOMBINE() { return COMBINE; }
    public void setCOMBINE(int COMBINE) { this.COMBINE = COMBINE; }
    public int getCONDITION() { return CONDITION; }
    public void setCONDITION(int CONDITION) { this.CONDITION = CONDITION; }
    public int getHOUR() { return HOUR; }
    public void setHOUR(int HOUR) { this.HOUR = HOUR; }
    public int getMIN() { return MIN; }
    public void setMIN(int MIN) { this.MIN = MIN; }
    public int getREPEAT() { return REPEAT; }
    public void setREPEAT(int REPEAT) { this.REPEAT = REPEAT; }
    public String getNAME() { return NAME; }
    public void setNAME(String NAME) { this.NAME = NAME; }
    public int getAVATAR() { return AVATAR; }
    public void setAVATAR(int AVATAR) { this.AVATAR = AVATAR; }
    public int getENABLE() { return ENABLE; }
    public void setENABLE(int ENABLE) { this.ENABLE = ENABLE; }
    public int getDEVICE_TYPE() { return DEVICE_TYPE; }
    public void setDEVICE_TYPE(int DEVICE_TYPE) { this.DEVICE_TYPE = DEVICE_TYPE; }
    public int getVALUE() { return VALUE; }
    public void setVALUE(int VALUE) { this.VALUE = VALUE; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
