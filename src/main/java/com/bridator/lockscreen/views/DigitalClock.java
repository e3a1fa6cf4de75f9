/*
 * Shows the current time as text and refreshes it about once a second. A Timer thread ticks every
 * second and posts to a Handler, which runs update on the thread that built the view. Detaching
 * cancels the timer, and attaching again starts a new one.
 */
package com.bridator.lockscreen.views;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class DigitalClock extends TextView {
    private Timer clockTimer;
    /**
     * Bound to the looper of the constructing thread, normally the UI thread, so setText never
     * runs on the Timer's own thread.
     */
    final Handler mHandler = new Handler();
    final Runnable mUpdateResults = () -> update();
    private Context context;

    public DigitalClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public DigitalClock(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void update() {
        Calendar c = Calendar.getInstance();
        this.setText(DateFormat.getTimeFormat(this.context).format(c.getTime()));
    }

    private void init() {
        clockTimer = new Timer();
        // A timer task is scheduled once only, so each start gets a new one.
        TimerTask clockTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(mUpdateResults);
            }
        };
        // Zero delay shows the time at once, and fixed rate keeps the ticks on 1000 ms steps.
        clockTimer.scheduleAtFixedRate(clockTask, 0, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructors already started a timer, so only an earlier detach, which nulls it,
        // leads to a restart here.
        if (clockTimer == null) {
            init();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        clockTimer.cancel();
        clockTimer = null;
        super.onDetachedFromWindow();
    }
}
