/*
 * Every received broadcast is handled alike: the incoming intent is never read, so whichever
 * filter registers this receiver decides when ScreenLocker is started.
 */
package com.bridator.lockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridator.lockscreen.services.ScreenLocker;

/**
 * Starts ScreenLocker without an action on screen-off, which makes it lock.
 */
public class ScreenOffReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, ScreenLocker.class));
    }
}
