// Stand-in for the click-stream SDK's SberbankAnalyticsOnTextInputCallback
// (ru.melrano.mobile.clickstream.inputhandler.callbacks): receives each text input event.
package ru.melrano.mobile.clickstream.inputhandler.callbacks;

import ru.melrano.mobile.clickstream.models.data.AnalyticsData;

public interface SberbankAnalyticsOnTextInputCallback {

    void onTextInput(AnalyticsData data);
}
