// Stand-in for the click-stream SDK's SberbankAnalyticsCopyPasteListener
// (ru.melrano.mobile.clickstream.inputhandler.processor): records a "copy", "cut" or "paste" event
// with the field's text when the user picks that item; clean() stops it recording.
package ru.melrano.mobile.clickstream.inputhandler.processor;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

import ru.melrano.mobile.clickstream.inputhandler.callbacks.SberbankAnalyticsTextCallback;

final class SberbankAnalyticsCopyPasteListener implements ActionMode.Callback {

    private final SberbankAnalyticsTextCallback mTextCallback;
    private final Map<String, String> mParamsMap;
    private boolean mCleaned;

    SberbankAnalyticsCopyPasteListener(SberbankAnalyticsTextCallback textCallback, Map<String, String> paramsMap) {
        mTextCallback = textCallback;
        mParamsMap = new HashMap<>(paramsMap);
    }

    void clean() {
        mCleaned = true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (mCleaned) {
            return false;
        }
        String action = null;
        if (item.getItemId() == android.R.id.copy) {
            action = "copy";
        } else if (item.getItemId() == android.R.id.cut) {
            action = "cut";
        } else if (item.getItemId() == android.R.id.paste) {
            action = "paste";
        }
        if (action != null) {
            SberbankAnalyticsTextInputEntitiesFactory.getSingletonStorage().addValue(action, mTextCallback.getText(), mParamsMap);
        }
        // Recording never consumes the click: the field still copies, cuts or pastes.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
