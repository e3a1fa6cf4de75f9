/*
 * Sugar ORM record that marks a theme id as available, with flags for new and free, and looks one
 * up by theme id. Sugar maps the themeId field to the theme_id column that the query names.
 */
package com.bridator.lockscreen.models;

import com.orm.SugarRecord;

import java.util.List;

public class AvailableTheme extends SugarRecord {
    private String themeId;
    private boolean isNew;
    private boolean isFree;

    public AvailableTheme() {
    }

    public AvailableTheme(String themeId) {
        this.themeId = themeId;
    }

    public AvailableTheme(String themeId, boolean isNew) {
        this.themeId = themeId;
        this.isNew = isNew;
    }

    public AvailableTheme(String themeId, boolean isNew, boolean isFree) {
        this.themeId = themeId;
        this.isNew = isNew;
        this.isFree = isFree;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * setIsNew and setNew write the same flag.
     */
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    /**
     * Returns the first row that find gives for this id, or null when no row exists.
     */
    public static AvailableTheme getThemeByProduct(String productId) {
        List<AvailableTheme> themes = find(AvailableTheme.class, "theme_id = ?", productId);
        if (themes.size() > 0) {
            return themes.get(0);
        }
        return null;
    }

}
