/*
 * Attaches analytics tracking to an EditText through a text watcher for typing, a focus listener
 * and a copy-paste listener. The focus listener and copy-paste listener are each wrapped in a
 * composite built from the listener or callback already set on the view. An attach-state watcher
 * receives two lifecycle callbacks: a cleanup lambda that resets the view's focus listener and
 * selection callback from the composites' clean methods, and the focus listener itself.
 */
package ru.melrano.mobile.clickstream.inputhandler.processor;

import android.text.Editable;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import java.util.Map;

import ru.melrano.mobile.clickstream.inputhandler.callbacks.SberbankAnalyticsLifecycleCallback;
import ru.melrano.mobile.clickstream.inputhandler.callbacks.SberbankAnalyticsTextCallback;

public class TextInputHandlerImpl {

    public void startHandle(@NonNull final EditText editText,
                            @NonNull final Map<String, String> paramsMap) {
        //Обработка действий при вводе текста
        final SberbankAnalyticsTextInputWatcher textInputWatcher = new SberbankAnalyticsTextInputWatcher(paramsMap);
        editText.addTextChangedListener(textInputWatcher);

        //В зависимости от изменения состояния фокуса, посылается соответствующее сообщение со стороны наблюдателя
        final SberbankAnalyticsFocusChangeListener sberbankAnalyticsFocusChangeListener = new SberbankAnalyticsFocusChangeListener(textInputWatcher);
        // The current focus listener is read first and handed to the composite, because setting
        // the composite replaces it on the view.
        final View.OnFocusChangeListener previousFocusChangeListener = editText.getOnFocusChangeListener();
        final SberbankAnalyticsCompositeFocusChangeListener compositeFocusChangeListener = new
                SberbankAnalyticsCompositeFocusChangeListener(previousFocusChangeListener);
        compositeFocusChangeListener.addListener(sberbankAnalyticsFocusChangeListener);
        editText.setOnFocusChangeListener(compositeFocusChangeListener);

        final ActionMode.Callback previousSelectionCallback = editText.getCustomSelectionActionModeCallback();
        final SberbankAnalyticsCompositeCopyPasteListener compositeCopyPasteListener =
                new SberbankAnalyticsCompositeCopyPasteListener(previousSelectionCallback);

        // The text is read each time the callback is invoked rather than captured now, and a null
        // Editable yields an empty string.
        final SberbankAnalyticsTextCallback textCallback = () -> {
            final Editable text = editText.getText();
            return text == null ? "" : text.toString();
        };

        final SberbankAnalyticsCopyPasteListener copyPasteListener = new SberbankAnalyticsCopyPasteListener(
                textCallback, paramsMap);
        compositeCopyPasteListener.addCallback(copyPasteListener);
        editText.setCustomSelectionActionModeCallback(compositeCopyPasteListener);

        final SberbankAnalyticsLifecycleCallback[] callbacks = new SberbankAnalyticsLifecycleCallback[]{
                view -> {
                    // Sets whatever the composites' clean methods return as the focus listener and
                    // selection callback, and cleans the copy-paste listener. The view is cast to
                    // EditText, so this callback expects to receive the tracked field.
                    view.setOnFocusChangeListener(compositeFocusChangeListener.cleanListeners());
                    copyPasteListener.clean();
                    ((EditText) view).setCustomSelectionActionModeCallback(compositeCopyPasteListener.cleanCallbacks());
                },
                sberbankAnalyticsFocusChangeListener};
        final SberbankAnalyticsViewAttachedWatcher attachedWatcher = new SberbankAnalyticsViewAttachedWatcher(callbacks);

        editText.addOnAttachStateChangeListener(attachedWatcher);
    }
}
