package com.syvovan.utils;

import java.text.DecimalFormat;

public class StringHelper {
    private static final String PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹";
    private static final String ARABIC_DIGITS = "٠١٢٣٤٥٦٧٨٩";

    /**
     * Replaces Persian and Arabic-Indic digits with ASCII ones; other characters stay.
     */
    public static String toEnglishNumber(String text) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            int digit = PERSIAN_DIGITS.indexOf(c);
            if (digit < 0) digit = ARABIC_DIGITS.indexOf(c);
            sb.append(digit < 0 ? c : (char) ('0' + digit));
        }
        return sb.toString();
    }

    /**
     * Replaces ASCII digits with Persian ones; other characters stay.
     */
    public static String toPersianNumber(String text) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            sb.append(c >= '0' && c <= '9' ? PERSIAN_DIGITS.charAt(c - '0') : c);
        }
        return sb.toString();
    }

    /**
     * Groups thousands, e.g. 1250000 gives "1,250,000".
     */
    public static String formatNumber(long number) {
        return new DecimalFormat("#,##0").format(number);
    }

    /**
     * Pads to two digits, e.g. 5 gives "05" and 12 gives "12".
     */
    public static String add0(int number) {
        return number < 10 && number >= 0 ? "0" + number : String.valueOf(number);
    }
}
