/*
 * Immutable event holding one locked flag fixed at construction; toString prints it as
 * DeviceLockState{locked=true} or DeviceLockState{locked=false} for logs.
 */
package com.bridator.lockscreen.receivers.events;

/**
 * EventBus event posted by ScreenLocker whenever the device is locked or unlocked.
 */
public class DeviceLockState {

    private final boolean locked;

    public DeviceLockState(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public String toString() {
        return "DeviceLockState{" +
                "locked=" + locked +
                '}';
    }
}
