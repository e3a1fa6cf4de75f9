/*
 * Static screen-size helpers: dpToPx scales density-independent pixels by the resources' display
 * metrics, and getWindowDimension reads the default display's pixel size, falling back to the
 * resources' metrics when no WindowManager is returned.
 */
package com.bridator.lockscreen.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class Metrics {

    public static final int WIDTH = 0;
    public static final int HEIGHT = 1;
    /**
     * Window widths, in pixels, up to this value count as narrow screens.
     */
    public static final int SMALL_WIDTH = 480;

    /**
     * At density 2.0, 16 dp gives 32 px.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * @param dimension WIDTH or HEIGHT
     * @return the default display's width or height in pixels
     */
    public static int getWindowDimension(Context context, int dimension) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        } else {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        // Any value other than HEIGHT, not only WIDTH, yields the width.
        return dimension == HEIGHT ? displayMetrics.heightPixels : displayMetrics.widthPixels;
    }
}
