// Stand-in for the click-stream SDK's AppMetricaDataSender (ru.melrano.mobile.clickstream): reports
// the click-stream database's own bookkeeping (events removed or released, size left) to AppMetrica.
package ru.melrano.mobile.clickstream;

import com.yandex.metrica.IReporter;

import java.util.HashMap;
import java.util.Map;

public class AppMetricaDataSender {

    private final IReporter reporter;

    public AppMetricaDataSender(IReporter reporter) {
        this.reporter = reporter;
    }

    public void reportSimpleEvent(boolean removed, int count, int databaseSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("count", count);
        params.put("databaseSize", databaseSize);
        reporter.reportEvent(removed ? "clickstream_data_removed" : "clickstream_data_released", params);
    }
}
