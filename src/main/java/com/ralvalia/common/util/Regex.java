/*
 * Holds regular expressions shared by input checks.
 */
package com.ralvalia.common.util;

public final class Regex {

    /**
     * 手机号: 11位数字, 以1开头
     */
    public static final String MOBILE = "^1\\d{10}$";

    private Regex() {
    }
}
