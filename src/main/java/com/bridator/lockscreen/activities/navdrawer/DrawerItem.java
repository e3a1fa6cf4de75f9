/*
 * A row of the navigation drawer that never changes after construction: refreshDrawerItems builds
 * each one with its count, and DrawerAdapter reads it through the getters.
 */
package com.bridator.lockscreen.activities.navdrawer;

/**
 * One row of the navigation drawer: what it shows and which activity it opens.
 */
public class DrawerItem {

    private String title;
    /**
     * A drawable resource id.
     */
    private int icon;
    /**
     * A count shown next to the title; the adapter shows it only when above zero.
     */
    private int label;
    /**
     * When this is null, onItemSelected only closes the drawer and starts nothing.
     */
    private Class activityClass;

    public DrawerItem(String title, int icon, int label, Class activityClass) {
        this.title = title;
        this.icon = icon;
        this.label = label;
        this.activityClass = activityClass;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getLabel() {
        return label;
    }

    public Class getActivityClass() {
        return activityClass;
    }
}
