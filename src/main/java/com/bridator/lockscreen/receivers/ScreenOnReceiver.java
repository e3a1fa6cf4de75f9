/*
 * Tells ScreenLocker to refresh its displayed date each time this broadcast arrives, by starting
 * the service with the UPDATE_DATE action.
 */
package com.bridator.lockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridator.lockscreen.services.ScreenLocker;

public class ScreenOnReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent resetIntent = new Intent(context, ScreenLocker.class);
        resetIntent.setAction("UPDATE_DATE");
        context.startService(resetIntent);
    }
}
