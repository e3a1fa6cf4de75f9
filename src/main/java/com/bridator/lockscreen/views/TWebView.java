/*
 * Makes a WebView with no scroll bars and JavaScript on. On screens no wider than
 * Metrics.SMALL_WIDTH, it also loads pages zoomed out to fit.
 */
package com.bridator.lockscreen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.bridator.lockscreen.utils.Metrics;

public class TWebView extends WebView {
    public TWebView(Context context) {
        // Delegates to the two-argument constructor so both paths get the same setup.
        this(context, null);
    }

    public TWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);

        // on narrow screens, fit the page to the view width
        if (Metrics.getWindowDimension(context, Metrics.WIDTH) <= Metrics.SMALL_WIDTH) {
            getSettings().setLoadWithOverviewMode(true);
            getSettings().setUseWideViewPort(true);
            setInitialScale(1);
        }
    }
}
