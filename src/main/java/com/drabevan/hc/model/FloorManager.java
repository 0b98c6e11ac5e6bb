package com.drabevan.hc.model;

import com.drabevan.hc.LumiApplication;
import com.drabevan.hc.db.dao.FloorDAO;
import com.drabevan.hc.entities.FLOOR;

import java.util.ArrayList;

/**
 * The house's floors, read from the local database.
 */
public class FloorManager {
    private static FloorManager sInstance = null;

    public static FloorManager getInstance() {
        if (sInstance == null) {
            sInstance = new FloorManager();
        }
        return sInstance;
    }

    /**
     * Every floor by _ORDER then ID; an empty list when none.
     */
    public ArrayList<FLOOR> getAllFloorFromDB() {
        FloorDAO floorDAO = new FloorDAO(LumiApplication.getContext());
        try {
            return floorDAO.getAllFloorFromDB();
        } finally {
            floorDAO.close();
        }
    }

    /**
     * The same list, read again so a new sync shows at once.
     */
    public ArrayList<FLOOR> getFloorList() {
        return getAllFloorFromDB();
    }
}
