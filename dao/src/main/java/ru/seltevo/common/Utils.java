/*
 * Lenient parsing of request strings into ints, lists and bit masks.
 */
package ru.seltevo.common;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Trimming accepts " 12 "; a blank, null or non-numeric value gives the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    /**
     * Comma-separated values, trimmed, with empty ones skipped.
     */
    public static List<String> toList(String values) {
        List<String> result = new ArrayList<String>();
        if (values != null) {
            for (String value : values.split(",")) {
                if (!value.isBlank()) {
                    result.add(value.trim());
                }
            }
        }
        return result;
    }

    public static List<Integer> toIntegerList(String values) {
        List<Integer> result = new ArrayList<Integer>();
        for (String value : toList(values)) {
            // Unlike parseInt, there is no default here: a non-numeric item throws
            // NumberFormatException.
            result.add(Integer.valueOf(value));
        }
        return result;
    }

    /**
     * A bit mask with bit (value - first) set for each value.
     */
    public static long packValues(List<String> values, int first) {
        long mask = 0;
        for (String value : values) {
            // Values 1 and 3 with first 1 set bits 0 and 2, giving 5. Java uses only the low six
            // bits of a long shift count, so a value minus first outside 0 to 63 wraps around.
            mask |= 1L << (Integer.parseInt(value) - first);
        }
        return mask;
    }
}
