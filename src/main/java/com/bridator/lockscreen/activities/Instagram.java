/*
 * Puts activity_instagram up as the whole content view once BridatorActivity's own onCreate has
 * run; this screen does nothing else.
 */
package com.bridator.lockscreen.activities;

import android.os.Bundle;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.core.BridatorActivity;

/**
 * Entry of the Instagram flavour. The branded build never opens it.
 */
public class Instagram extends BridatorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram);
    }
}
