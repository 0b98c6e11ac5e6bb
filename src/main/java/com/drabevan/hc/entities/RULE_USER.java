/*
 * Plain holder for one rule's ID, owner, name, TYPE, picture, floor, room and ENABLE value.
 * RuleUserDAO.insertRuleUserToDB writes all eight fields to a row by column name.
 */
package com.drabevan.hc.entities;

/**
 * A row of the RULE_USER table: a scene (TYPE 2) or a schedule (TYPE 1).
 */
public class RULE_USER {
    private int ID;
    private int USER_ID;
    private String NAME;
    private int TYPE;
    private int AVATAR;
    private int FLOOR_ID;
    private int ROOM_ID;
    private int ENABLE;

    public RULE_USER() {
    }

    /**
     * Takes the fields in the same order insertRuleUserToDB writes them to columns, and checks no
     * value.
     */
    public RULE_USER(int ID, int USER_ID, String NAME, int TYPE, int AVATAR, int FLOOR_ID, int ROOM_ID, int ENABLE) {
        this.ID = ID;
        this.USER_ID = USER_ID;
        this.NAME = NAME;
        this.TYPE = TYPE;
        this.AVATAR = AVATAR;
        this.FLOOR_ID = FLOOR_ID;
        this.ROOM_ID = ROOM_ID;
        this.ENABLE = ENABLE;
    }

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public int getUSER_ID() { return USER_ID; }
    public void setUSER_ID(int USER_ID) { this.USER_ID = USER_ID; }
    public String getNAME() { return NAME; }
    public void setNAME(String NAME) { this.NAME = NAME; }
    public int getTYPE() { return TYPE; }
    public void setTYPE(int TYPE) { this.TYPE = TYPE; }
    public int getAVATAR() { return AVATAR; }
    public void setAVATAR(int AVATAR) { this.AVATAR = AVATAR; }
    public int getFLOOR_ID() { return FLOOR_ID; }
    public void setFLOOR_ID(int FLOOR_ID) { this.FLOOR_ID = FLOOR_ID; }
    public int getROOM_ID() { return ROOM_ID; }
    public void setROOM_ID(int ROOM_ID) { this.ROOM_ID = ROOM_ID; }
    /**
     * RuleUserDAO.updateEnableToDB changes ENABLE in the table directly, so an object already
     * built keeps its old value until setENABLE is called.
     */
    public int getENABLE() { return ENABLE; }
    public void setENABLE(int ENABLE) { this.ENABLE = ENABLE; }
}
