/*
 * Input checks that drive whether a view is enabled, plus email and phone format tests. A string
 * counts as valid when it is non-empty after trim, so "a b" passes and "   " fails. The EditText
 * overload re-runs that check after every edit and toggles the target view to match.
 */
package com.lorvivik.connexoon.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextValidator {

    /**
     * Trims leading and trailing whitespace and returns true when anything is left; a null
     * argument throws NullPointerException.
     */
    public static boolean isValidString(String s) {
        boolean ret;
        s = s.toString().trim();
        s.replaceAll(" ", "");
        ret = (s.length() < 1) ? false : true;
        return ret;
    }

    public static void handleValidString(String defaultLabel, final View view) {
        if (view != null) {
            view.setEnabled(isValidString(defaultLabel));
        }
    }

    /**
     * The listener only fires after an edit, so the view keeps its current state until the user
     * types; the String overload can set the initial state.
     */
    public static void handleValidString(EditText editText, final View view) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean isValidString = isValidString(editable.toString().trim());
                if (isValidString) {
                    view.setEnabled(true);
                } else {
                    view.setEnabled(false);
                }
            }
        });
    }

    /**
     * Uses Android's built-in EMAIL_ADDRESS pattern and must match the whole string.
     */
    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The whole string must start and end with a digit and be at least three characters long, with
     * only digits, hyphens, spaces or dots between. For example "01 23-45.67" matches, while
     * "+3312" fails because '+' is not allowed.
     */
    public static boolean isPhoneValid(String phone) {
        Pattern pattern;
        Matcher matcher;
        final String PHONE_PATTERN = "([0-9][0-9\\- \\.]+[0-9])";
        pattern = Pattern.compile(PHONE_PATTERN);
        matcher = pattern.matcher(phone);
        return  matcher.matches();
    }

    /**
     * Returns its argument unchanged.
     */
    public static String getFormattedStringNameWithNumber(String stringWithNumber) {
        return stringWithNumber;
    }
}
