// Stand-in for AppMetrica's IReporter (com.yandex.metrica, AppMetrica SDK 5.x, not served on Maven
// Central): reports named events with parameters to one API key.
package com.yandex.metrica;

import java.util.Map;

public interface IReporter {

    void reportEvent(String eventName, Map<String, Object> attributes);
}
