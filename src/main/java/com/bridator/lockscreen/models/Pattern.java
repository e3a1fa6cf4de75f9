/*
 * Sugar ORM record that links one hashed tap-order pattern to its theme.
 */
package com.bridator.lockscreen.models;

import com.orm.SugarRecord;

/**
 * Sugar ORM record holding the hashed lock pattern of one theme. The theme is stored by its id in
 * the theme column, which Theme.getPattern queries.
 */
public class Pattern extends SugarRecord {

    /**
     * PatternUtils.hashPattern of the photo source ids, in tap order.
     */
    private String lock;
    private Theme theme;

    /**
     * Sugar ORM builds records from rows through this no-argument constructor.
     */
    public Pattern() {
    }

    public Pattern(String lock) {
        this.lock = lock;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }
}
