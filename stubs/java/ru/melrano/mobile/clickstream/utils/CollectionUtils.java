// Stand-in for the click-stream SDK's CollectionUtils (ru.melrano.mobile.clickstream.utils):
// null-safe collection checks.
package ru.melrano.mobile.clickstream.utils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static <T> T lastOrNull(List<T> list) {
        return isEmpty(list) ? null : list.get(list.size() - 1);
    }
}
