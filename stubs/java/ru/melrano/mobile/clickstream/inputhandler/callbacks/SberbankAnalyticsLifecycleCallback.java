// Stand-in for the click-stream SDK's SberbankAnalyticsLifecycleCallback
// (ru.melrano.mobile.clickstream.inputhandler.callbacks): told when a watched view is detached, to
// remove what was installed on it.
package ru.melrano.mobile.clickstream.inputhandler.callbacks;

import android.view.View;

public interface SberbankAnalyticsLifecycleCallback {

    void onViewDetached(View view);
}
