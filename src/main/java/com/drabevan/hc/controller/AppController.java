/*
 * Keeps one lazily created AppController. Its resetAllDatabase empties the floor, room, device,
 * user, IR command and rule tables by calling each DAO's delete-all method, using the application
 * context captured when the instance is built.
 */
package com.drabevan.hc.controller;

import android.content.Context;

import com.drabevan.hc.LumiApplication;
import com.drabevan.hc.db.dao.DeviceDAO;
import com.drabevan.hc.db.dao.FloorDAO;
import com.drabevan.hc.db.dao.IRCmdDAO;
import com.drabevan.hc.db.dao.RoomDAO;
import com.drabevan.hc.db.dao.RuleDeviceOutputDAO;
import com.drabevan.hc.db.dao.RuleTimeInputDAO;
import com.drabevan.hc.db.dao.RuleUserDAO;
import com.drabevan.hc.db.dao.UserDAO;

public class AppController {
    private static AppController sInstance = null;
    private Context mContext = LumiApplication.getContext();

    /**
     * The instance is created on the first call and returned unchanged on each later call.
     */
    public static AppController getInstance() {
        if (sInstance == null) {
            sInstance = new AppController();
        }
        return sInstance;
    }

    public void resetAllDatabase() {
        // All eight DAOs are created before the try so that the finally block can close every one
        // of them.
        FloorDAO floorDAO = new FloorDAO(mContext);
        RoomDAO roomDAO = new RoomDAO(mContext);
        DeviceDAO deviceDAO = new DeviceDAO(mContext);
        UserDAO userDAO = new UserDAO(mContext);
        IRCmdDAO irCmdDAO = new IRCmdDAO(mContext);
        RuleUserDAO ruleUserDAO = new RuleUserDAO(mContext);
        RuleTimeInputDAO ruleTimeInputDAO = new RuleTimeInputDAO(mContext);
        RuleDeviceOutputDAO ruleDeviceOutputDAO = new RuleDeviceOutputDAO(mContext);
        // The deletions run in this order inside one try. If any throws, the later ones are
        // skipped and the stack trace is printed, but the finally block still closes all eight
        // DAOs.
        try {
            floorDAO.deleteAllFloorToDB();
            roomDAO.deleteAllRoomToDB();
            deviceDAO.deleteAllDeviceToDB();
            userDAO.deleteAllUserToDB();
            irCmdDAO.deleteAllIRCmdToDB();
            ruleUserDAO.deleteAllRuleUserToDB();
            ruleTimeInputDAO.deleteAllRuleTimeInputToDB();
            ruleDeviceOutputDAO.deleteAllRuleDeviceOutputToDB();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            floorDAO.close();
            roomDAO.close();
            deviceDAO.close();
            userDAO.close();
            irCmdDAO.close();
            ruleUserDAO.close();
            ruleTimeInputDAO.close();
            ruleDeviceOutputDAO.close();
        }
    }
}
