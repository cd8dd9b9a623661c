/*
 * Holds one menu entry: its name, its row type, its icon and title resource ids, and a visibility
 * flag. MenuAdapter reads the flag to decide whether to show the entry, and the setters return
 * this so calls can be chained.
 */
package com.ralvidor.connect.main.menu;

public class BaseMenuItem {
    /**
     * MenuAdapter uses this ordinal as the RecyclerView view type, which selects the row layout
     * and holder class.
     */
    final TYPE type;
    public int iconRes;
    public int titleRes;
    /**
     * Starts true. MenuAdapter drops items set to false when it builds its list in the constructor
     * and in refresh().
     */
    public boolean visible = true;
    private final NAMES name;

    public BaseMenuItem(NAMES name, TYPE type) {
        this.type = type;
        this.name = name;
    }

    public enum TYPE {
        SIMPLE, WIFI
    }

    public BaseMenuItem setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public BaseMenuItem setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public NAMES getName() {
        return name;
    }

    public enum NAMES {
        FAQ, FEEDBACK, SHARE, REDEEM, GET_PREMIUM, UNABLE_CONNECT, WIFI_CHECKBOX
    }
}
