// Stand-in for the click-stream SDK's SberbankAnalyticsTextCallback
// (ru.melrano.mobile.clickstream.inputhandler.callbacks): reads a field's current text.
package ru.melrano.mobile.clickstream.inputhandler.callbacks;

public interface SberbankAnalyticsTextCallback {

    String getText();
}
