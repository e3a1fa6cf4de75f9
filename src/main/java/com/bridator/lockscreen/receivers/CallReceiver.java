/*
 * Records the device lock state from DeviceLockState events posted on the default EventBus into a
 * static flag. The broadcast handler does nothing with the incoming intent, and nothing in this
 * class reads the flag.
 */
package com.bridator.lockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.common.eventbus.Subscribe;
import com.bridator.lockscreen.receivers.events.DeviceLockState;

import de.greenrobot.event.EventBus;

public class CallReceiver extends BroadcastReceiver {

    public static final String CALL_ACTION = "locker.action.ReceivedPhoneCall";

    /**
     * Static, so a lock state delivered to any instance is seen by every instance of this class.
     */
    static private boolean deviceIsLocked;

    public CallReceiver() {
        // Each instance registers itself with the default bus at construction, so every receiver
        // object the system creates becomes a subscriber.
        EventBus.getDefault().register(this);
    }
    @Subscribe
    public void onEvent(DeviceLockState event) {
        deviceIsLocked = event.isLocked();
        Log.i("Bridator", "Got event." + event.toString());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
