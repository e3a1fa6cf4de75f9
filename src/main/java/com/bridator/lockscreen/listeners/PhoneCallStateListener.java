/*
 * Turns Android call-state callbacks into lock and unlock requests on a TCallStateListener.
 * Ringing and off-hook ask for unlock, and a return to idle after another state asks for lock.
 * Each change is logged and then stored as the previous state for the next callback.
 */
package com.bridator.lockscreen.listeners;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bridator.lockscreen.interfaces.TCallStateListener;

public class PhoneCallStateListener extends PhoneStateListener {

    /**
     * Static, so every instance shares it; 99 matches no call state and means no callback has been
     * seen yet.
     */
    private static int prevState = 99;

    private TCallStateListener listener;

    public PhoneCallStateListener(TCallStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.i("Bridator", "CALL_STATE_IDLE");

                // Locks only when a call has ended: RINGING then IDLE locks, while a first IDLE or
                // IDLE after IDLE does not, and a null number skips it too.
                if(prevState != 99 && prevState != TelephonyManager.CALL_STATE_IDLE && incomingNumber!=null) {
                    listener.onLockRequest();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.i("Bridator", "CALL_STATE_OFFHOOK");
                listener.onUnlockRequest();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.i("Bridator", "CALL_STATE_RINGING");
                // Uses the overload that also receives the state value.
                listener.onUnlockRequest(state);
                break;
        }

        prevState = state;
    }
}
