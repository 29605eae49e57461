// Stand-in for the runtime that loads this plug-in: small value helpers.
package io.dcloud.util;

public class PdrUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** Equal and not null. */
    public static boolean isEquals(String a, String b) {
        return a != null && a.equals(b);
    }

    /** "true" or "false" in any case, else defaultValue; the result turned over when negate. */
    public static boolean parseBoolean(String value, boolean defaultValue, boolean negate) {
        boolean result = "true".equalsIgnoreCase(value) || (!"false".equalsIgnoreCase(value) && defaultValue);
        return result != negate;
    }
}
