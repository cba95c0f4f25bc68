/*
 * Two string checks: an 11-digit number starting with 1, and a ".gif" suffix. Null gives false for
 * both.
 */
package com.rendavik.utils;

import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Anchored on both ends, so "10000000000" matches, while 10 digits, 12 digits or a leading "+"
     * fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /**
     * 手机号：以 1 开头的 11 位数字。
     */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 路径或网址以 .gif 结尾（不分大小写）。
     */
    public static boolean isGif(String path) {
        return path != null && path.toLowerCase().endsWith(".gif");
    }
}
