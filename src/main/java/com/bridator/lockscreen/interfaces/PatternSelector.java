/*
 * Callbacks for choosing a pattern: ask for the first entry, ask for confirmation, then report a
 * match or a mismatch.
 */
package com.bridator.lockscreen.interfaces;

/**
 * Steps of the two-pass pattern choice: the first pass, its confirmation and the two outcomes.
 */
public interface PatternSelector {
    void onCheckoutFirstPattern();

    void onCheckoutConfirmPattern();

    void onPatternConfirmed();

    void onPatternsNotMatch();
}
