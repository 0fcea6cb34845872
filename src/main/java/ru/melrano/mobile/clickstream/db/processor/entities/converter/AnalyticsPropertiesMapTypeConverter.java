/*
 * Converts a sorted string-to-string map of event properties to a JSON object string and back, as
 * a pair of Room type converters. convert builds the text by hand, quoting and escaping each key
 * and value. reverse parses the text with Jackson into a TreeMap, so keys come back in natural
 * order. Both directions return an empty result rather than null for empty or unusable input.
 */
package ru.melrano.mobile.clickstream.db.processor.entities.converter;

import androidx.annotation.NonNull;
import androidx.room.TypeConverter;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import ru.melrano.mobile.clickstream.utils.CollectionUtils;
import ru.melrano.mobile.clickstream.utils.StringUtils;

/**
 * Конвертер преобразования данных
 *
 */
public class AnalyticsPropertiesMapTypeConverter {

    private static final String JSON_END_CHAR = "}";
    private static final String JSON_START_CHAR = "{";
    private static final String JSON_NULL_FIELD_TEMPLATE = "\"%s\":%s";
    private static final String JSON_OBJECT_FIELD_TEMPLATE = "\"%s\":\"%s\"";
    private static final String JSON_EMPTY = "{}";


    /**
     * A null value is written as a bare JSON null and anything else as an escaped, quoted string,
     * so key "a" with value null gives "a":null.
     */
    private static String asJsonField(String key, String value) {
        String template = value == null ? JSON_NULL_FIELD_TEMPLATE : JSON_OBJECT_FIELD_TEMPLATE;
        value = value == null ? "null" : escapeJson(value);
        return String.format(template, escapeJson(key), value);
    }

    /**
     * Экранирует кавычки, обратную косую черту и управляющие символы для записи в строку JSON
     */
    private static String escapeJson(String text) {
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 0x20) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    @TypeConverter
    @NonNull
    public String convert(SortedMap<String, String> data) {
        if (CollectionUtils.isEmpty(data)) {
            return JSON_EMPTY;
        }
        StringBuilder builder = new StringBuilder(JSON_START_CHAR);
        String comma = "";
        // Entries with an empty key are skipped, and the comma goes before every written field
        // after the first, so {a=1, b=null} becomes {"a":"1","b":null}.
        for (Map.Entry<String, String> next : data.entrySet()) {
            if (StringUtils.isNotEmpty(next.getKey())) {
                builder.append(comma);
                builder.append(asJsonField(next.getKey(), next.getValue()));
                comma = ",";
            }
        }
        builder.append(JSON_END_CHAR);
        return builder.toString();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @TypeConverter
    public SortedMap<String, String> reverse(String stringData) {
        if (StringUtils.isBlank(stringData)) {
            return new TreeMap<>();
        } else {
            // Malformed stored text yields an empty map instead of an exception, and a JSON null
            // written by convert comes back as a null value.
            try {
                ObjectMapper mapper = new ObjectMapper();
                return mapper.readValue(stringData, new TypeReference<TreeMap<String, String>>(){});
            } catch (IOException e) {
                return new TreeMap<>();
            }
        }
    }
}
