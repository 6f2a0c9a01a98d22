/*
 * Whole-string regex matching in which a null input counts as no match.
 */
package com.ralvalia.common.util;

import java.util.regex.Pattern;

public final class RegexUtil {

    private RegexUtil() {
    }

    /**
     * A null input matches nothing.
     */
    public static boolean matches(String regex, String input) {
        // Pattern.matches compiles the regex on each call and must match the entire input.
        return input != null && Pattern.matches(regex, input);
    }
}
