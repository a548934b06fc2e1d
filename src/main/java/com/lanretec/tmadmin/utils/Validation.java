package com.lanretec.tmadmin.utils;

import android.util.Patterns;

/**
 * Each check returns "inValid" on failure and "valid" otherwise.
 */
public class Validation {

    private static final String VALID = "valid";
    private static final String IN_VALID = "inValid";
    /**
     * An optional leading "+" and 7 to 15 digits.
     */
    private static final String PHONE_PATTERN = "^\\+?[0-9]{7,15}$";

    public static String email(String email) {
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return VALID;
        }
        return IN_VALID;
    }

    /**
     * The phone number is optional, so an empty one passes.
     */
    public static String validatePhoneNumber(String phoneNumber) {
        if (phoneNumber.isEmpty() || phoneNumber.matches(PHONE_PATTERN)) {
            return VALID;
        }
        return IN_VALID;
    }
}
