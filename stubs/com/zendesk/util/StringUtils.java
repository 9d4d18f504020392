/*
 * Stand-in for Zendesk's string helper library, which Maven Central does not serve. It holds the
 * one method that this app calls.
 */
package com.zendesk.util;

public class StringUtils {
    /**
     * True for a non-empty string of digits only.
     */
    public static boolean isNumeric(String text) {
        return text != null && !text.isEmpty() && text.chars().allMatch(Character::isDigit);
    }
}
