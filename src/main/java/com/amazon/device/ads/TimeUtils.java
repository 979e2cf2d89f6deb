/*
 * Static helpers for integer parsing that falls back to a default, and for nanosecond, millisecond
 * and microsecond conversions.
 */
package com.amazon.device.ads;

class TimeUtils {

    private TimeUtils() { }

    public static int parseIntOrDefault(final String value, final int defaultValue) {
        int result;

        try {
            // Integer.parseInt also throws NumberFormatException for null, so null, empty or
            // non-numeric text yields defaultValue.
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            result = defaultValue;
        }

        return result;
    }

    public static final long nanosToMillis(final long nanos) {
        // Long division truncates, so 2,999,999 ns gives 2 ms.
        return nanos / 1000000;
    }

    public static final long millisToMicros(final long millis) {
        return millis * 1000;
    }
}
