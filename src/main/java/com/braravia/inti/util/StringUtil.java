package com.braravia.inti.util;

import android.util.Patterns;

public class StringUtil {

    /**
     * True for null and for "". A string of spaces is not empty.
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * True when the whole text is an email address, by the platform's email pattern.
     */
    public static boolean isValidEmail(String email) {
        return !isNullOrEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
