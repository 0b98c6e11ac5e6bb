/*
 * Plain holder for one house's settings, read and written only through its getters and setters. It
 * has no Parcel support. NAME is initialized, so getNAME returns a non-null String until a caller
 * sets it to null.
 */
package com.drabevan.hc.entities;

/**
 * A row of the HC table: one house (hub) with its login and addresses. VERSION starts at -1, the
 * value that means "not synced yet".
 */
public class HC {
    private int ID;
    private String NAME = "";
    /**
     * TEMP is kept as a String, so any number parsing is left to the code that reads it.
     */
    private String TEMP;
    private long DATE;
    private String USER_NAME;
    private String PASSWORD;
    private String IP;
    private int PORT_INNER;
    private String DNS;
    private int PORT_OUTNER;
    /**
     * A freshly built HC keeps this starting value until setVERSION is called.
     */
    private int VERSION = -1;
    private int IMAGE_HC;

    /**
     * Apart from NAME and VERSION, every field starts at 0 or null.
     */
    public HC() {
    }

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public String getNAME() { return NAME; }
    public void setNAME(String NAME) { this.NAME = NAME; }
    public String getTEMP() { return TEMP; }
    public void setTEMP(String TEMP) { this.TEMP = TEMP; }
    public long getDATE() { return DATE; }
    public void setDATE(long DATE) { this.DATE = DATE; }
    public String getUSER_NAME() { return USER_NAME; }
    public void setUSER_NAME(String USER_NAME) { this.USER_NAME = USER_NAME; }
    public String getPASSWORD() { return PASSWORD; }
    public void setPASSWORD(String PASSWORD) { this.PASSWORD = PASSWORD; }
    public String getIP() { return IP; }
    public void setIP(String IP) { this.IP = IP; }
    public int getPORT_INNER() { return PORT_INNER; }
    public void setPORT_INNER(int PORT_INNER) { this.PORT_INNER = PORT_INNER; }
    public String getDNS() { return DNS; }
    public void setDNS(String DNS) { this.DNS = DNS; }
    public int getPORT_OUTNER() { return PORT_OUTNER; }
    public void setPORT_OUTNER(int PORT_OUTNER) { this.PORT_OUTNER = PORT_OUTNER; }
    public int getVERSION() { return VERSION; }
    public void setVERSION(int VERSION) { this.VERSION = VERSION; }
    public int getIMAGE_HC() { return IMAGE_HC; }
    public void setIMAGE_HC(int IMAGE_HC) { this.IMAGE_HC = IMAGE_HC; }
}
