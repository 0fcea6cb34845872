// Stand-in for the click-stream SDK's SberbankAnalyticsOnFocusLostCallbackWithTextWatcher
// (ru.melrano.mobile.clickstream.inputhandler.callbacks): a text watcher that is also told when its
// field gains or loses focus, and when to let go of its event storage.
package ru.melrano.mobile.clickstream.inputhandler.callbacks;

import android.text.TextWatcher;

public interface SberbankAnalyticsOnFocusLostCallbackWithTextWatcher extends TextWatcher {

    void onFocusLost(String currentValue, boolean hasFocus);

    void clearStorage();
}
