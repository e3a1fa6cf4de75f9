/*
 * Validates an address and its repeat: builder() makes one validator, withEmail and
 * withConfirmation set its fields, and build returns that same instance. isValid runs the checks
 * and keeps the first failing reason, one of the public ERROR_ strings, which getErrorMessage
 * reports until the next isValid call. The builder keeps its reference, so calls made after build
 * still change the returned validator.
 */
package com.bridator.lockscreen.utils;

import java.util.regex.Pattern;

/**
 * Checks an e-mail address and its confirmation. Create instances with builder().
 */
public class EmailValidator {

    public static final String ERROR_EMPTY = "Please enter your e-mail address.";
    public static final String ERROR_MALFORMED = "Please enter a valid e-mail address.";
    public static final String ERROR_NOT_MATCHING = "The e-mail addresses do not match.";

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}" +
            "@" +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
            "(" +
            "\\." +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
            ")+"
    );

    private String email;
    private String confirmation;
    private String errorMessage;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Checks, in order, that the e-mail is given, that it is well formed and that the confirmation
     * is the same text. The first failure sets the error message.
     */
    public boolean isValid() {
        if (email == null || email.trim().isEmpty()) {
            errorMessage = ERROR_EMPTY;
            return false;
        }
        // The address is sent as typed, so surrounding spaces make it malformed.
        if (!EMAIL_PATTERN.matcher(email).matches()) {
            errorMessage = ERROR_MALFORMED;
            return false;
        }
        // Exact, case-sensitive comparison, so the same address typed with different capitals
        // fails here.
        if (!email.equals(confirmation)) {
            errorMessage = ERROR_NOT_MATCHING;
            return false;
        }
        errorMessage = null;
        return true;
    }

    /**
     * The reason of the last failed isValid, or null.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public static class Builder {

        private EmailValidator validator = new EmailValidator();

        public Builder withEmail(String email) {
            validator.email = email;
            return this;
        }

        public Builder withConfirmation(String confirmation) {
            validator.confirmation = confirmation;
            return this;
        }

        public EmailValidator build() {
            return validator;
        }
    }
}
