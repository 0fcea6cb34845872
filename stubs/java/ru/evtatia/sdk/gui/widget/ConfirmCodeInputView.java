// Stand-in for the GUI kit's ConfirmCodeInputView (ru.evtatia.sdk.gui.widget): the field a confirmation code is typed into.
package ru.evtatia.sdk.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ConfirmCodeInputView extends EditText {

    public ConfirmCodeInputView(Context context) {
        this(context, null);
    }

    public ConfirmCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
