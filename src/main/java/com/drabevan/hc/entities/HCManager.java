package com.drabevan.hc.entities;

/**
 * A house as the house list shows it: its name and picture resource.
 */
public class HCManager {
    private String name;
    private int avatar;

    public HCManager(String name, int avatar) {
        this.name = name;
        this.avatar = avatar;
    }

    public String getName() { return name; }
    public int getAvatar() { return avatar; }
}
