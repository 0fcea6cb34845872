// Stand-in for the click-stream SDK's SberbankAnalyticsViewAttachedWatcher
// (ru.melrano.mobile.clickstream.inputhandler.processor): when the watched view is detached, runs its
// lifecycle callbacks once and stops watching.
package ru.melrano.mobile.clickstream.inputhandler.processor;

import android.view.View;

import ru.melrano.mobile.clickstream.inputhandler.callbacks.SberbankAnalyticsLifecycleCallback;

final class SberbankAnalyticsViewAttachedWatcher implements View.OnAttachStateChangeListener {

    private final SberbankAnalyticsLifecycleCallback[] mCallbacks;

    SberbankAnalyticsViewAttachedWatcher(SberbankAnalyticsLifecycleCallback[] callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        for (SberbankAnalyticsLifecycleCallback callback : mCallbacks) {
            callback.onViewDetached(view);
        }
    }
}
