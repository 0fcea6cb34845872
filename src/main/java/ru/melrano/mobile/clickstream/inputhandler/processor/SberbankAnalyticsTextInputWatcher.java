/*
 * Watches an EditText and reports to the singleton input storage when typing changes direction and
 * when focus changes. afterTextChanged compares each new length with the previous text to classify
 * the edit as growing, shrinking or unchanged. It emits an event only at a direction change,
 * carrying the text as it was before that edit.
 */
package ru.melrano.mobile.clickstream.inputhandler.processor;

import android.text.Editable;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import ru.melrano.mobile.clickstream.inputhandler.callbacks.SberbankAnalyticsOnFocusLostCallbackWithTextWatcher;

/**
 * наблюдатель за изменением состояния при помощи ввода данных
 *
 */
public final class SberbankAnalyticsTextInputWatcher implements SberbankAnalyticsOnFocusLostCallbackWithTextWatcher {

    private String mLastString = "";
    /**
     * TRUE while the text grows, FALSE while it shrinks, and null when the length is unchanged or
     * no edit has been seen yet.
     */
    private Boolean mIsTextIncreasing;
    private final Map<String, String> mParamsMap;
    private SberbankAnalyticsTextInputHandlerStorage mStorage;

    SberbankAnalyticsTextInputWatcher(Map<String, String> paramsMap){
        mParamsMap = new HashMap<>(paramsMap);
        mStorage = SberbankAnalyticsTextInputEntitiesFactory.getSingletonStorage();
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean isTextInChanged = mLastString.length() < s.length();
        boolean isTextInDeleted = mLastString.length() > s.length();
        Boolean bIsTextIncreasing;
        bIsTextIncreasing = isTextInDeleted ? Boolean.FALSE : (isTextInChanged ? Boolean.TRUE : null);
        // The reference comparison works because the flag only ever holds Boolean.TRUE,
        // Boolean.FALSE or null. Typing "ab" from empty and then deleting once emits nothing for
        // "a", nothing for "ab", then "delete" with "ab".
        if (mIsTextIncreasing != bIsTextIncreasing && !mLastString.isEmpty() && bIsTextIncreasing != null) {
            if (bIsTextIncreasing) {
                //Ввод данных
                mStorage.addValue("input", mLastString, mParamsMap);
            } else {
                //Удаление данных
                mStorage.addValue("delete", mLastString, mParamsMap);
            }
        }
        mLastString = s.toString();
        mIsTextIncreasing = bIsTextIncreasing;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void clearStorage() {
        mStorage = null;
    }

    @Override
    public void onFocusLost(@Nullable String currentValue, boolean hasFocus) {
        if (currentValue != null) {
            mStorage.addValue(hasFocus ? "focus" : "unfocus", currentValue, mParamsMap);
        } else {
            mStorage.addValue(hasFocus ? "focus" : "unfocus", mLastString, mParamsMap);
        }
    }
}
