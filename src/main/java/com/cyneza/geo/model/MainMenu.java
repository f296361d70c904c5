/*
 * Pairs a name with an int icon id, both set by the constructor and publicly writable.
 */
package com.cyneza.geo.model;

public class MainMenu {
    public String name;
    public int iconId;

    public MainMenu(String name, int iconId) {
        this.name = name;
        this.iconId = iconId;
    }
}
