/*
 * Immutable event holding one flag fixed at construction; toString prints it as
 * DefaultKeyGuardState{enabled=true} or DefaultKeyGuardState{enabled=false} for logs.
 */
package com.bridator.lockscreen.receivers.events;

/**
 * EventBus event telling whether the system's default keyguard is enabled.
 */
public class DefaultKeyGuardState {

    private final boolean enabled;

    public DefaultKeyGuardState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "DefaultKeyGuardState{" +
                "enabled=" + enabled +
                '}';
    }
}
