/*
 * Shows the about screen inside the drawer layout, makes the links in its text clickable, and
 * reports a screen view, an "Open AboutUs" event and a Crashlytics log line when it is created.
 */
package com.bridator.lockscreen.activities.dashboard;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity;

public class AboutUs extends DrawerActivity {

    /**
     * getSimpleName is taken from the runtime class, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    @Bind(R.id.textView8)TextView aboutText;

    @Override
    public int getLayout(){
        return R.layout.activity_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding follows super.onCreate so the views exist. aboutText is null until this line runs.
        ButterKnife.bind(this);
        // Without LinkMovementMethod, links in the text are displayed but do not respond to taps.
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());
        // The tracker was set in BridatorActivity.onCreate, which has already run through
        // super.onCreate.
        tracker.setScreenName("AboutUs");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        tracker.send(new HitBuilders.EventBuilder().setCategory("Action")
                .setAction("Open AboutUs").build());
        crashlyticsLog(Log.INFO, TAG, "OnCreate");
    }

}
