// Stand-in for the click-stream SDK's SberbankAnalyticsCompositeCopyPasteListener
// (ru.melrano.mobile.clickstream.inputhandler.processor): a text selection callback that calls the
// field's previous callback and the added ones; cleanCallbacks() hands back the previous one.
package ru.melrano.mobile.clickstream.inputhandler.processor;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

final class SberbankAnalyticsCompositeCopyPasteListener implements ActionMode.Callback {

    private final ActionMode.Callback mPrevious;
    private final List<ActionMode.Callback> mCallbacks = new ArrayList<>();

    SberbankAnalyticsCompositeCopyPasteListener(ActionMode.Callback previous) {
        mPrevious = previous;
    }

    void addCallback(ActionMode.Callback callback) {
        mCallbacks.add(callback);
    }

    ActionMode.Callback cleanCallbacks() {
        mCallbacks.clear();
        return mPrevious;
    }

    private List<ActionMode.Callback> all() {
        List<ActionMode.Callback> all = new ArrayList<>();
        if (mPrevious != null) {
            all.add(mPrevious);
        }
        all.addAll(mCallbacks);
        return all;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        boolean create = mPrevious == null;
        for (ActionMode.Callback callback : all()) {
            create |= callback.onCreateActionMode(mode, menu);
        }
        return create;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        boolean changed = false;
        for (ActionMode.Callback callback : all()) {
            changed |= callback.onPrepareActionMode(mode, menu);
        }
        return changed;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = false;
        for (ActionMode.Callback callback : all()) {
            handled |= callback.onActionItemClicked(mode, item);
        }
        return handled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        for (ActionMode.Callback callback : all()) {
            callback.onDestroyActionMode(mode);
        }
    }
}
