package com.drabevan.hc.model;

import com.drabevan.hc.LumiApplication;
import com.drabevan.hc.db.dao.RoomDAO;
import com.drabevan.hc.entities.ROOM;

import java.util.ArrayList;

/**
 * The house's rooms, read from the local database.
 */
public class RoomManager {
    private static RoomManager sInstance = null;

    public static RoomManager getInstance() {
        if (sInstance == null) {
            sInstance = new RoomManager();
        }
        return sInstance;
    }

    /**
     * The rooms of one floor by _ORDER then ID; an empty list when none.
     */
    public ArrayList<ROOM> getRoomListByFloorIdFromDB(int floorId) {
        RoomDAO roomDAO = new RoomDAO(LumiApplication.getContext());
        try {
            return roomDAO.getRoomListByFloorIdFromDB(floorId);
        } finally {
            roomDAO.close();
        }
    }
}
