/*
 * Holds a room's ID, floor, name and _ORDER, and converts them to a Parcel and back so a ROOM can
 * be stored in a Bundle.
 */
package com.drabevan.hc.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the ROOM table. Parcelable: HomeActivity saves the current room in its state.
 */
public class ROOM implements Parcelable {
    private int ID;
    private int FLOOR_ID;
    private String NAME;
    private int _ORDER;

    public ROOM() {
    }

    /**
     * Reads an int, an int, a String and an int, the same sequence writeToParcel writes. Changing
     * one side alone shifts every later field.
     */
    protected ROOM(Parcel in) {
        ID = in.readInt();
        FLOOR_ID = in.readInt();
        NAME = in.readString();
        _ORDER = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeInt(FLOOR_ID);
        dest.writeString(NAME);
        dest.writeInt(_ORDER);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ROOM> CREATOR = new Creator<ROOM>() {
        @Override
        public ROOM createFromParcel(Parcel in) {
            return new ROOM(in);
        }

        @Override
        public ROOM[] newArray(int size) {
            // Returns an array of nulls that the framework fills.
            return new ROOM[size];
        }
    };

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public int getFLOOR_ID() { return FLOOR_ID; }
    public void setFLOOR_ID(int FLOOR_ID) { this.FLOOR_ID = FLOOR_ID; }
    public String getNAME() { return NAME; }
    public void setNAME(String NAME) { this.NAME = NAME; }
    public int get_ORDER() { return _ORDER; }
    public void set_ORDER(int _ORDER) { this._ORDER = _ORDER; }
}
