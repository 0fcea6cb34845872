// Stand-in for the click-stream SDK's SberbankAnalyticsDataDBEntityConverter
// (ru.melrano.mobile.clickstream.db.processor.entities.converter): turns an event into a row and rows
// back into events.
package ru.melrano.mobile.clickstream.db.processor.entities.converter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.melrano.mobile.clickstream.db.processor.entities.SberbankAnalyticsDataDBEntity;
import ru.melrano.mobile.clickstream.models.data.AnalyticsData;
import ru.melrano.mobile.clickstream.utils.AnalyticsTimeFormatUtils;

public class SberbankAnalyticsDataDBEntityConverter {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS"; // AnalyticsTimeFormatUtils' format

    public SberbankAnalyticsDataDBEntity convert(AnalyticsData data) {
        Date time = data.getTimestamp() != null ? data.getTimestamp() : new Date();
        return new SberbankAnalyticsDataDBEntity(data.getEventCategory(), data.getEventAction(),
                data.getEventType(), data.getValue(), AnalyticsTimeFormatUtils.formatDate(time));
    }

    public List<AnalyticsData> reverseList(List<SberbankAnalyticsDataDBEntity> entities) {
        List<AnalyticsData> result = new ArrayList<>(entities.size());
        for (SberbankAnalyticsDataDBEntity entity : entities) {
            result.add(new AnalyticsData(entity.eventCategory, entity.eventAction, entity.eventType,
                    entity.value, parse(entity.timestamp)));
        }
        return result;
    }

    private static Date parse(String timestamp) {
        try {
            return timestamp == null ? null : new SimpleDateFormat(PATTERN, Locale.US).parse(timestamp);
        } catch (ParseException e) {
            return null;
        }
    }
}
