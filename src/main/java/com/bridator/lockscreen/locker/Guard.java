/*
 * Checks a pattern entered on the lock keypad against a stored hash and reports each outcome
 * through a GuardListener. The caller appends entries to the shared input list and calls
 * notifyElementAdded after each one. Once four entries are in, the listener gets
 * onValidationReady. validate then hashes the input with PatternUtils and compares it to the lock
 * of the Pattern passed in, counting failures until the third one blocks the keypad. Builder fills
 * a single Guard through its setters.
 */
package com.bridator.lockscreen.locker;

import com.bridator.lockscreen.interfaces.GuardListener;
import com.bridator.lockscreen.models.Pattern;
import com.bridator.lockscreen.utils.PatternUtils;

import java.util.ArrayList;

public class Guard {

    public static final int MAX_UNLOCK_ATTEMPTS = 3;
    public static final int PATTERN_LENGTH = 4;

    /**
     * Held by reference, so the entries the caller adds to its own list are what
     * notifyElementAdded counts and what validate hashes.
     */
    private ArrayList<String> input;
    private GuardListener guardListener;
    private Pattern pattern;
    private Long patternID;
    /**
     * Counts failed validations across calls; with MAX_UNLOCK_ATTEMPTS at 3, failures one and two
     * call onValidationFailed and the third calls onKeypadBlocked.
     */
    public int unlockAttempts = 0;
    public boolean active;
    public boolean lastTry;
    public boolean isResetOptionVisible;

    public boolean isResetOptionVisible() {
        return isResetOptionVisible;
    }

    public void setResetOptionVisible(boolean resetOptionVisible) {
        isResetOptionVisible = resetOptionVisible;
    }

    public boolean isLastTry() {
        return lastTry;
    }

    public void setLastTry(boolean lastTry) {
        this.lastTry = lastTry;
    }

    public ArrayList<String> getInput() {
        return input;
    }

    public void setInput(ArrayList<String> input) {
        this.input = input;
    }

    public GuardListener getGuardListener() {
        return guardListener;
    }

    public void setGuardListener(GuardListener guardListener) {
        this.guardListener = guardListener;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    public Long getPatternID() {
        return patternID;
    }

    public void setPatternID(Long patternID) {
        this.patternID = patternID;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Compares against the argument p, not the Pattern stored by setPattern; a match calls
     * onValidationOk and leaves unlockAttempts unchanged.
     */
    public void validate(Pattern p) {
        String hashedInput = PatternUtils.hashPattern(getInput());
        if (hashedInput.equals(p.getLock())) {
            guardListener.onValidationOk();
        } else {
            unlockAttempts++;
            if (unlockAttempts >= MAX_UNLOCK_ATTEMPTS) {
                guardListener.onKeypadBlocked();
            } else {
                guardListener.onValidationFailed();
            }
        }
    }

    public void notifyElementAdded() {
        // Uses equality, not >=, so the listener fires once when the fourth entry arrives; a fifth
        // entry does not fire it again.
        if (getInput().size() == PATTERN_LENGTH) {
            guardListener.onValidationReady();
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    public static class Builder {

        /**
         * Created along with the Builder, so build returns this same instance every time, and any
         * later with call changes it.
         */
        private Guard guard = new Guard();

        public Builder withInput(ArrayList<String> input) {
            guard.setInput(input);
            return this;
        }

        public Builder withListener(GuardListener listener) {
            guard.setGuardListener(listener);
            return this;
        }

        public Builder withPattern(Pattern pattern) {
            guard.setPattern(pattern);
            return this;
        }

        public Builder withSavedPatternID(Long id) {
            guard.setPatternID(id);
            return this;
        }

        public Guard build() {
            return guard;
        }

    }
}
