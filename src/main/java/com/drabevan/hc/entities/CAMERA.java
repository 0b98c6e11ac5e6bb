/*
 * Holds one camera's login, addresses, ports, channel, subtype, room and house, and passes them
 * between Android components as a Parcel. The eleven-argument constructor never sets ID, so ID
 * stays 0 until setID is called. writeToParcel and the Parcel constructor must handle the twelve
 * fields in the same order and with the same types, and CREATOR rebuilds an object from that
 * stream.
 */
package com.drabevan.hc.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the CAMERA table. PORT_INPUT and PORT_OUTPUT hold the PORT_INNER and PORT_OUTNER
 * columns (see CameraDAO).
 */
public class CAMERA implements Parcelable {
    private int ID;
    private String NAME;
    private int ROOM_ID;
    private String USER_NAME;
    private String PASSWORD;
    private String IP;
    private int PORT_INPUT;
    private String DNS;
    private int PORT_OUTPUT;
    private int CHANNEL;
    private int SUBTYPE;
    private int HOME_ID;

    public CAMERA() {
    }

    /**
     * ID keeps its default 0. The arguments put HOME_ID before SUBTYPE, but the Parcel puts
     * SUBTYPE first, so argument order and Parcel order are not the same.
     */
    public CAMERA(String NAME, int ROOM_ID, String USER_NAME, String PASSWORD, String IP, int PORT_INPUT,
                  String DNS, int PORT_OUTPUT, int CHANNEL, int HOME_ID, int SUBTYPE) {
        this.NAME = NAME;
        this.ROOM_ID = ROOM_ID;
        this.USER_NAME = USER_NAME;
        this.PASSWORD = PASSWORD;
        this.IP = IP;
        this.PORT_INPUT = PORT_INPUT;
        this.DNS = DNS;
        this.PORT_OUTPUT = PORT_OUTPUT;
        this.CHANNEL = CHANNEL;
        this.HOME_ID = HOME_ID;
        this.SUBTYPE = SUBTYPE;
    }

    /**
     * Reads the twelve values back in exactly the order writeToParcel writes them. One extra or
     * missing read shifts every later field, and a String read where an int was written garbles
     * the rest of the stream.
     */
    protected CAMERA(Parcel in) {
        ID = in.readInt();
        NAME = in.readString();
        ROOM_ID = in.readInt();
        USER_NAME = in.readString();
        PASSWORD = in.readString();
        IP = in.readString();
        PORT_INPUT = in.readInt();
        DNS = in.readString();
        PORT_OUTPUT = in.readInt();
        CHANNEL = in.readInt();
        SUBTYPE = in.readInt();
        HOME_ID = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(NAME);
        dest.writeInt(ROOM_ID);
        dest.writeString(USER_NAME);
        dest.writeString(PASSWORD);
        dest.writeString(IP);
        dest.writeInt(PORT_INPUT);
        dest.writeString(DNS);
        dest.writeInt(PORT_OUTPUT);
        dest.writeInt(CHANNEL);
        dest.writeInt(SUBTYPE);
        dest.writeInt(HOME_ID);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Parcelable requires a public static field named CREATOR, and Android finds it by that name
     * to rebuild objects.
     */
    public static final Creator<CAMERA> CREATOR = new Creator<CAMERA>() {
        @Override
        public CAMERA createFromParcel(Parcel in) {
            return new CAMERA(in);
        }

        @Override
        public CAMERA[] newArray(int size) {
            // Returns an array of nulls that the framework fills.
            return new CAMERA[size];
        }
    };

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public String getNAME() { return NAME; }
    public void setNAME(String NAME) { this.NAME = NAME; }
    public int getROOM_ID() { return ROOM_ID; }
    public void setROOM_ID(int ROOM_ID) { this.ROOM_ID = ROOM_ID; }
    public String getUSER_NAME() { return USER_NAME; }
    public void setUSER_NAME(String USER_NAME) { this.USER_NAME = USER_NAME; }
    public String getPASSWORD() { return PASSWORD; }
    public void setPASSWORD(String PASSWORD) { this.PASSWORD = PASSWORD; }
    public String getIP() { return IP; }
    public void setIP(String IP) { this.IP = IP; }
    public int getPORT_INPUT() { return PORT_INPUT; }
    public void setPORT_INPUT(int PORT_INPUT) { this.PORT_INPUT = PORT_INPUT; }
    public String getDNS() { return DNS; }
    public void setDNS(String DNS) { this.DNS = DNS; }
    public int getPORT_OUTPUT() { return PORT_OUTPUT; }
    public void setPORT_OUTPUT(int PORT_OUTPUT) { this.PORT_OUTPUT = PORT_OUTPUT; }
    public int getCHANNEL() { return CHANNEL; }
    public void setCHANNEL(int CHANNEL) { this.CHANNEL = CHANNEL; }
    public int getSUBTYPE() { return SUBTYPE; }
    public void setSUBTYPE(int SUBTYPE) { this.SUBTYPE = SUBTYPE; }
    public int getHOME_ID() { return HOME_ID; }
    public void setHOME_ID(int HOME_ID) { this.HOME_ID = HOME_ID; }
}
