package com.drabevan.hc.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An air-conditioner IR command as AirFragment lists it: the IR_CMD id with the mode, temperature
 * and fan unpacked from its CMD_DESC. The id 999 is the list's first, fixed tile.
 */
public class Air implements Parcelable {
    private int id;
    private int mode;
    private int temp;
    private int fan;
    private int desc;   // the fourth value of the unpacked CMD_DESC
    private int deviceId;

    public Air(int id) {
        this.id = id;
    }

    public Air(int id, int mode, int temp, int fan, int desc) {
        this.id = id;
        this.mode = mode;
        this.temp = temp;
        this.fan = fan;
        this.desc = desc;
    }

    protected Air(Parcel in) {
        id = in.readInt();
        mode = in.readInt();
        temp = in.readInt();
        fan = in.readInt();
        desc = in.readInt();
        deviceId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(mode);
        dest.writeInt(temp);
        dest.writeInt(fan);
        dest.writeInt(desc);
        dest.writeInt(deviceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Air> CREATOR = new Creator<Air>() {
        @Override
        public Air createFromParcel(Parcel in) {
            return new Air(in);
        }

        @Override
        public Air[] newArray(int size) {
            return new Air[size];
        }
    };

    public int getId() { return id; }
    public int getMode() { return mode; }
    public int getTemp() { return temp; }
    public int getFan() { return fan; }
    public void setDeviceId(int deviceId) { this.deviceId = deviceId; }
}
