/*
 * Tells ScreenLocker that the account changed by starting it with the ACCOUNT_CHANGED action, then
 * writes an error-level log line that the receiver ran.
 */
package com.bridator.lockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bridator.lockscreen.services.ScreenLocker;

public class SwitchAccountReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent resetIntent = new Intent(context, ScreenLocker.class);
        resetIntent.setAction("ACCOUNT_CHANGED");
        context.startService(resetIntent);
        Log.e("clim", "Switch account receiver:" );
    }
}
