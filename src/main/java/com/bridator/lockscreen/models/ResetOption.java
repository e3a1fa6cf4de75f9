/*
 * Holds the icon and title resource ids for one row of the reset options list; both are set once
 * in the constructor and only read afterwards.
 */
package com.bridator.lockscreen.models;

/**
 * One row of the reset options list. Both values are resource ids.
 */
public class ResetOption {

    private int icon;
    private int title;

    public ResetOption(int icon, int title) {
        this.icon = icon;
        this.title = title;
    }

    /**
     * @return a drawable resource id
     */
    public int getIcon() {
        return icon;
    }

    /**
     * @return a string resource id
     */
    public int getTitle() {
        return title;
    }
}
