/*
 * Makes a Button that always draws its text in Roboto Condensed Regular, loaded from the app's
 * assets by every constructor.
 */
package com.bridator.lockscreen.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

public class TButton extends Button {

    public TButton(Context context) {
        super(context);
        setFont();
    }

    public TButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public TButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setFont();
    }

    /**
     * Runs after super, so it replaces any typeface set from XML attributes or style. Each
     * instance reads the font file from assets again rather than sharing one Typeface.
     */
    private void setFont() {
        Typeface t = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed/RobotoCondensed_Regular.ttf");
        setTypeface(t, Typeface.NORMAL);
    }
}
