// Stand-in for the click-stream SDK's AnalyticsTimeFormatUtils (ru.melrano.mobile.clickstream.utils):
// the one date format of stored events, which sorts as text in time order.
package ru.melrano.mobile.clickstream.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AnalyticsTimeFormatUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private AnalyticsTimeFormatUtils() {
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(date);
    }
}
