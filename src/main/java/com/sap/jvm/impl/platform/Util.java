/*
 * Each helper does one map lookup and one parse inside a single try, so a missing key and a bad
 * number both end in the default.
 */
package com.sap.jvm.impl.platform;

import java.util.Map;

/**
 * Reads typed values of the platform attributes; the default when a value is absent or unparsable.
 */
final class Util {

    static String getStringValue(String key, Map<String, String> map, String defaultValue) {
        String value = map.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well, so an absent key is caught
     * here; "12" gives 12, while " 12" and "12.5" give the default.
     */
    static int getIntValue(String key, Map<String, String> map, int defaultValue) {
        try {
            return Integer.parseInt(map.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Float.parseFloat throws NullPointerException for null rather than NumberFormatException, so
     * both are caught to give the default for a missing key.
     */
    static float getFloatValue(String key, Map<String, String> map, float defaultValue) {
        try {
            return Float.parseFloat(map.get(key));
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    static long getLongValue(String key, Map<String, String> map, long defaultValue) {
        try {
            return Long.parseLong(map.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
