/*
 * Callbacks for pattern entry: a full pattern is ready, the check passes or fails, or the keypad
 * is blocked after repeated failures.
 */
package com.bridator.lockscreen.interfaces;

/**
 * Outcomes reported by the Guard while the lock pattern is entered.
 */
public interface GuardListener {
    /**
     * The input holds a full pattern and can be validated.
     */
    void onValidationReady();

    void onValidationOk();

    void onValidationFailed();

    /**
     * Too many wrong patterns in a row.
     */
    void onKeypadBlocked();
}
