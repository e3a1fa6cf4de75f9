/*
 * Callbacks used to unlock during a call and lock again afterwards.
 */
package com.bridator.lockscreen.interfaces;

/**
 * Requests made by the phone call state listener: unlock while a call is active, lock again after.
 */
public interface TCallStateListener {
    void onUnlockRequest();

    /**
     * @param callState the TelephonyManager call state that caused the request
     */
    void onUnlockRequest(int callState);

    /**
     * Asks for the lock again once the call has ended.
     */
    void onLockRequest();
}
