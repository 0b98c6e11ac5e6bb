/*
 * Plain holder for a floor's ID, name and _ORDER; the setters store values as given and check
 * nothing.
 */
package com.drabevan.hc.entities;

/**
 * A row of the FLOOR table.
 */
public class FLOOR {
    private int ID;
    private String NAME;
    private int _ORDER;

    public FLOOR() {
    }

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public String getNAME() { return NAME; }
    public void setNAME(String NAME) { this.NAME = NAME; }
    public int get_ORDER() { return _ORDER; }
    public void set_ORDER(int _ORDER) { this._ORDER = _ORDER; }
}
