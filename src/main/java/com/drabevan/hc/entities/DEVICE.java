/*
 * Models a device row plus three fields used only by the UI. It also provides an ID order for
 * sorting, and passes all eleven fields through a Parcel. writeToParcel and the Parcel constructor
 * handle the fields in one order, with selected sent as 1 or 0.
 */
package com.drabevan.hc.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * A row of the DEVICE table. selected, leftStatus and rightStatus are UI state only (scene tick,
 * blind buttons) and are not stored.
 */
public class DEVICE implements Parcelable {
    private int ID;
    private int PHYSIC_ID;
    private int PHYSIC_POS;
    private int TYPE;
    private String NAME;
    private int ROOM_ID;
    private int _ORDER;
    private int STATE;
    private boolean selected;
    private int leftStatus;
    private int rightStatus;

    /**
     * Compares IDs directly instead of subtracting them, so an ID such as Integer.MIN_VALUE
     * against 1 cannot overflow and return the wrong sign. Equal IDs return 0, so a stable sort
     * such as Collections.sort keeps their original order.
     */
    public static final Comparator<DEVICE> ASCENDING_COMPARATOR_ID = new Comparator<DEVICE>() {
        @Override
        public int compare(DEVICE lhs, DEVICE rhs) {
            return lhs.ID < rhs.ID ? -1 : (lhs.ID == rhs.ID ? 0 : 1);
        }
    };

    /**
     * Every field starts at 0, null or false, and a caller fills them through the setters.
     */
    public DEVICE() {
    }

    /**
     * Reads the values in the order writeToParcel writes them. selected is read as an int, and any
     * value other than 1 becomes false.
     */
    protected DEVICE(Parcel in) {
        ID = in.readInt();
        PHYSIC_ID = in.readInt();
        PHYSIC_POS = in.readInt();
        TYPE = in.readInt();
        NAME = in.readString();
        ROOM_ID = in.readInt();
        _ORDER = in.readInt();
        STATE = in.readInt();
        selected = in.readInt() == 1;
        leftStatus = in.readInt();
        rightStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeInt(PHYSIC_ID);
        dest.writeInt(PHYSIC_POS);
        dest.writeInt(TYPE);
        dest.writeString(NAME);
        dest.writeInt(ROOM_ID);
        dest.writeInt(_ORDER);
        dest.writeInt(STATE);
        // Writes true as 1 and false as 0, which matches the == 1 test in the Parcel constructor.
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(leftStatus);
        dest.writeInt(rightStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DEVICE> CREATOR = new Creator<DEVICE>() {
        @Override
        public DEVICE createFromParcel(Parcel in) {
            return new DEVICE(in);
        }

        @Override
        public DEVICE[] newArray(int size) {
            return new DEVICE[size];
        }
    };

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public int getPHYSIC_ID() { return PHYSIC_ID; }
    public void setPHYSIC_ID(int PHYSIC_ID) { this.PHYSIC_ID = PHYSIC_ID; }
    public int getPHYSIC_POS() { return PHYSIC_POS; }
    public void setPHYSIC_POS(int PHYSIC_POS) { this.PHYSIC_POS = PHYSIC_POS; }
    public int getTYPE() { return TYPE; }
    public void setTYPE(int TYPE) { this.TYPE = TYPE; }
    public String getNAME() { return NAME; }
    public void setNAME(String NAME) { this.NAME = NAME; }
    public int getROOM_ID() { return ROOM_ID; }
    public void setROOM_ID(int ROOM_ID) { this.ROOM_ID = ROOM_ID; }
    public int get_ORDER() { return _ORDER; }
    public void set_ORDER(int _ORDER) { this._ORDER = _ORDER; }
    public int getSTATE() { return STATE; }
    public void setSTATE(int STATE) { this.STATE = STATE; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public int getLeftStatus() { return leftStatus; }
    public void setLeftStatus(int leftStatus) { this.leftStatus = leftStatus; }
    public int getRightStatus() { return rightStatus; }
    public void setRightStatus(int rightStatus) { this.rightStatus = rightStatus; }
}
