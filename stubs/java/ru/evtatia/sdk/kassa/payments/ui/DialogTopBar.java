// Stand-in for the kassa SDK's DialogTopBar (ru.evtatia.sdk.kassa.payments.ui): the top bar of its dialogs (back button, logo, title), inflated from ym_dialog_top_bar.
package ru.evtatia.sdk.kassa.payments.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.view.LayoutInflater;
import ru.evtatia.sdk.kassa.payments.databinding.DialogTopBarBinding;

public class DialogTopBar extends FrameLayout {

    public DialogTopBar(Context context) {
        this(context, null);
    }

    public DialogTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        DialogTopBarBinding.inflate(LayoutInflater.from(context), this);
    }
}
