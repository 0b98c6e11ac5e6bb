/*
 * Pairs any object with an int view type, so one list can carry rows for different device kinds;
 * the constants name the kinds, and ViewType restricts ints to them.
 */
package com.drabevan.hc.view.adapter.holder;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DeviceItem<T> {

    /**
     * SOURCE retention means only build-time tooling checks the annotation; the viewType field is
     * not annotated, so it accepts any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LIGHT_TYPE, DYMMER_TYPE, FAN_TYPE, BLIND_VERTICAL_TYPE, BLIND_HORIZONTAL_TYPE, RGB_TYPE, SOCKET_TYPE, AIR_TYPE, BTN_ON_OFF_TYPE})
    public @interface ViewType {
    }

    public static final int LIGHT_TYPE = 1;
    /**
     * Types 1 to 8 are consecutive, with AIR_TYPE as 8; BTN_ON_OFF_TYPE sits apart at 999.
     */
    public static final int DYMMER_TYPE = LIGHT_TYPE + 1;
    public static final int FAN_TYPE = DYMMER_TYPE + 1;
    public static final int BLIND_VERTICAL_TYPE = FAN_TYPE + 1;
    public static final int BLIND_HORIZONTAL_TYPE = BLIND_VERTICAL_TYPE + 1;
    public static final int RGB_TYPE = BLIND_HORIZONTAL_TYPE + 1;
    public static final int SOCKET_TYPE = RGB_TYPE + 1;
    public static final int AIR_TYPE = SOCKET_TYPE + 1;
    public static final int BTN_ON_OFF_TYPE = 999;

    public T object;
    public int viewType;


    public DeviceItem(T object, int viewType) {
        this.object = object;
        this.viewType = viewType;
    }

}
