package com.bridator.lockscreen.interfaces;

import android.view.View;

/**
 * Receives taps on the navigation drawer rows.
 */
public interface NavDrawerItemListener {
    /**
     * @param view          the tapped row
     * @param activityClass the activity the row opens
     */
    void onItemSelected(View view, Class activityClass);
}
