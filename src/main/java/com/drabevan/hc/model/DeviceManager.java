package com.drabevan.hc.model;

import com.drabevan.hc.LumiApplication;
import com.drabevan.hc.common.DeviceConfig;
import com.drabevan.hc.db.dao.DeviceDAO;
import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.view.adapter.holder.DeviceItem;

import java.util.ArrayList;

/**
 * A room's devices from the local database, split the way the screens show them. A device's TYPE
 * is its DeviceConfig.ICON_* id: 1..80 switches, dimmers and fans, 81..100 blinds, 101..110 RGB,
 * 111..118 sensors and IR remotes.
 */
public class DeviceManager {
    private static DeviceManager sInstance = null;

    public static DeviceManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceManager();
        }
        return sInstance;
    }

    private ArrayList<DEVICE> getDevices(int roomId) {
        DeviceDAO deviceDAO = new DeviceDAO(LumiApplication.getContext());
        try {
            return deviceDAO.getDeviceListByRoomIdFromDB(roomId);
        } finally {
            deviceDAO.close();
        }
    }

    private ArrayList<DEVICE> getDevicesByType(int roomId, int fromType, int toType) {
        ArrayList<DEVICE> list = new ArrayList<DEVICE>();
        for (DEVICE device : getDevices(roomId)) {
            if (device.getTYPE() >= fromType && device.getTYPE() <= toType) {
                list.add(device);
            }
        }
        return list;
    }

    /**
     * Every device of the room. When the room has switch-type devices (1..80), a first entry of
     * TYPE 999 (DeviceItem.BTN_ON_OFF_TYPE, ID -1) stands for the room's all on / all off row.
     */
    public ArrayList<DEVICE> getAllDeviceFromDB(int roomId) {
        ArrayList<DEVICE> list = getDevices(roomId);
        for (DEVICE device : list) {
            if (device.getTYPE() >= 1 && device.getTYPE() <= 80) {
                DEVICE onOff = new DEVICE();
                onOff.setID(-1);
                onOff.setTYPE(DeviceItem.BTN_ON_OFF_TYPE);
                onOff.setROOM_ID(roomId);
                onOff.setNAME("");
                list.add(0, onOff);
                break;
            }
        }
        return list;
    }

    /**
     * The devices a scene can set: switches, dimmers, fans, blinds and RGB lamps (TYPE 1..110).
     */
    public ArrayList<DEVICE> getAllDeviceSceneFomDB(int roomId) {
        return getDevicesByType(roomId, 1, 110);
    }

    public ArrayList<DEVICE> getAirDeviceListByRoomId(int roomId) {
        return getDevicesByType(roomId, DeviceConfig.ICON_IR_DIEUHOA, DeviceConfig.ICON_IR_DIEUHOA);
    }

    public ArrayList<DEVICE> getTVDeviceListByRoomId(int roomId) {
        return getDevicesByType(roomId, DeviceConfig.ICON_IR_TV, DeviceConfig.ICON_IR_TV);
    }

    /**
     * The room's humidity, lux and temperature sensors (TYPE 111..113).
     */
    public ArrayList<DEVICE> getTempDeviceListByRoomId(int roomId) {
        return getDevicesByType(roomId, DeviceConfig.ICON_HUMIDITY, DeviceConfig.ICON_TEMP);
    }
}
