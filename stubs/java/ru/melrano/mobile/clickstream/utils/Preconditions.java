// Stand-in for the click-stream SDK's Preconditions (ru.melrano.mobile.clickstream.utils): argument checks.
package ru.melrano.mobile.clickstream.utils;

public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
