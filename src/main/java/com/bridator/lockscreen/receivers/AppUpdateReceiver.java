/*
 * Asks ScreenLocker to restart whenever the system delivers the broadcast this receiver is
 * registered for, by starting it with the force-restart action and logging that the receiver ran.
 */
package com.bridator.lockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bridator.lockscreen.services.ScreenLocker;
import com.bridator.lockscreen.activities.core.BridatorActivity;

public class AppUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Bridator", "Update receiver");
        // Restarts ScreenLocker with the same action string that BridatorService.onDestroy uses
        // for its scheduled restart.
        Intent serviceIntent = new Intent(context, ScreenLocker.class);
        serviceIntent.setAction(BridatorActivity.FORCE_RESTART_SERVICE);
        context.startService(serviceIntent);
    }

}
