// Stand-in for the click-stream SDK's SberbankAnalyticsCompositeFocusChangeListener
// (ru.melrano.mobile.clickstream.inputhandler.processor): calls the field's previous focus listener and
// the added ones; cleanListeners() hands back the previous listener to restore.
package ru.melrano.mobile.clickstream.inputhandler.processor;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class SberbankAnalyticsCompositeFocusChangeListener implements View.OnFocusChangeListener {

    private final View.OnFocusChangeListener mPrevious;
    private final List<View.OnFocusChangeListener> mListeners = new ArrayList<>();

    SberbankAnalyticsCompositeFocusChangeListener(View.OnFocusChangeListener previous) {
        mPrevious = previous;
    }

    void addListener(View.OnFocusChangeListener listener) {
        mListeners.add(listener);
    }

    View.OnFocusChangeListener cleanListeners() {
        mListeners.clear();
        return mPrevious;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (mPrevious != null) {
            mPrevious.onFocusChange(view, hasFocus);
        }
        for (View.OnFocusChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onFocusChange(view, hasFocus);
        }
    }
}
