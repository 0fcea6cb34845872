// Stand-in for the click-stream SDK's StringUtils (ru.melrano.mobile.clickstream.utils): null-safe
// string checks.
package ru.melrano.mobile.clickstream.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
