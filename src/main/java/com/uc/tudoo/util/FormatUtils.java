package com.uc.tudoo.util;

import java.util.Locale;

public class FormatUtils {

    /** Short count text: 999, 5.3K, 12K, 1.2M, 3.4B (one decimal below 10 of a unit). */
    public static String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(Math.max(count, 0));
        }
        String[] units = {"K", "M", "B"};
        double value = count;
        int unit = -1;
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        if (value < 10) {
            // round down, so 9999 shows as 9.9K and never as 10.0K
            return String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10).replace(".0", "") + units[unit];
        }
        return (long) value + units[unit];
    }
}
