// Stand-in for the click-stream SDK's SberbankAnalyticsFocusChangeListener
// (ru.melrano.mobile.clickstream.inputhandler.processor): passes focus changes of a text field to its
// watcher, and releases the watcher's storage when the field is detached.
package ru.melrano.mobile.clickstream.inputhandler.processor;

import android.view.View;
import android.widget.TextView;

import ru.melrano.mobile.clickstream.inputhandler.callbacks.SberbankAnalyticsLifecycleCallback;
import ru.melrano.mobile.clickstream.inputhandler.callbacks.SberbankAnalyticsOnFocusLostCallbackWithTextWatcher;

final class SberbankAnalyticsFocusChangeListener implements View.OnFocusChangeListener, SberbankAnalyticsLifecycleCallback {

    private final SberbankAnalyticsOnFocusLostCallbackWithTextWatcher mWatcher;

    SberbankAnalyticsFocusChangeListener(SberbankAnalyticsOnFocusLostCallbackWithTextWatcher watcher) {
        mWatcher = watcher;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()) : null;
        mWatcher.onFocusLost(text, hasFocus);
    }

    @Override
    public void onViewDetached(View view) {
        mWatcher.clearStorage();
    }
}
