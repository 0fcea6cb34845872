/*
 * Routes text input events either straight to a registered callback or, before one exists, into a
 * buffer that is replayed once the callback is set. Each event becomes an AnalyticsData whose type
 * and category come from the event parameters. The buffer is keyed by action name, so while no
 * callback is registered only the latest event per action survives. Replay follows HashMap
 * iteration order, not arrival order.
 */
package ru.melrano.mobile.clickstream.inputhandler.processor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.util.HashMap;
import java.util.Map;

import ru.melrano.mobile.clickstream.inputhandler.callbacks.SberbankAnalyticsOnTextInputCallback;
import ru.melrano.mobile.clickstream.models.data.AnalyticsData;
import ru.melrano.mobile.clickstream.models.data.builders.AnalyticsDataBuilder;
import ru.melrano.mobile.clickstream.utils.Preconditions;

/**
 * Хранилище для анализа действий пользователей посредством ввода текста
 *
 */
public final class SberbankAnalyticsTextInputHandlerStorage {

    private SberbankAnalyticsOnTextInputCallback mOnTextInputCallback;
    private final Map<String, Pair<String, Map<String, String>>> mValuesMap;

    /**
     * Package-private, so code outside this package obtains the instance through the factory's
     * singleton holder.
     */
    SberbankAnalyticsTextInputHandlerStorage() {
        mValuesMap = new HashMap<>();
    }

    private AnalyticsData createData(@NonNull String action, @Nullable String value, Map<String, String> paramsMap) {

        final AnalyticsDataBuilder builder = new AnalyticsDataBuilder()
                .setEventAction(action)
                .setValue(value);

        String type = paramsMap.get("eventType");
        String category = paramsMap.get("eventCategory");

        // A category without an explicit type derives the type from the action: action "input"
        // with category "login" gives type "input login". With neither, the type is "unknown" and
        // no category is set.
        if (category != null && type == null) {
            type = action + " " + category;
        }

        if (type != null) {
            return builder.setEventType(type)
                    .setEventCategory(category)
                    .build();
        } else {
            return builder.setEventType("unknown")
                    .build();
        }
    }

    /**
     * Добавить действие в хранилище
     *
     * @param key      идентификатор действия
     * @param value    данные о действии
     * @param paramsMap параметры события
     */
    void addValue(@NonNull String key, @Nullable String value, Map<String, String> paramsMap) {
        Preconditions.checkNotNull(key, "Key can't be null!");
        if (value == null) value = "";
        if (mOnTextInputCallback != null) {
            mOnTextInputCallback.onTextInput(createData(key, value, paramsMap));
        } else {
            // The parameters are copied so later changes to the caller's map do not alter buffered
            // events; paramsMap must not be null, here or in createData.
            mValuesMap.put(key, Pair.create(value, new HashMap<>(paramsMap)));
        }
    }

    /**
     * Установка калбека для получения информации об определенном действии
     *
     * @param onTextInputCallback калбек
     */
    public void setOnTextInputCallback(SberbankAnalyticsOnTextInputCallback onTextInputCallback) {
        mOnTextInputCallback = Preconditions.checkNotNull(onTextInputCallback);

        // Buffered events are delivered to the new callback and then cleared, so each is reported
        // once; later events bypass the buffer entirely.
        if (!mValuesMap.isEmpty()) {
            for (Map.Entry<String, Pair<String, Map<String, String>>> next : mValuesMap.entrySet()) {
                mOnTextInputCallback.onTextInput(createData(next.getKey(), next.getValue().first, next.getValue().second));
            }
            mValuesMap.clear();
        }
    }

}
