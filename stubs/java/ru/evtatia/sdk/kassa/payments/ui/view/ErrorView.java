// Stand-in for the kassa SDK's ErrorView (ru.evtatia.sdk.kassa.payments.ui.view): an error panel (icon, title, message, button), inflated from ym_view_error.
package ru.evtatia.sdk.kassa.payments.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.view.LayoutInflater;
import ru.evtatia.sdk.kassa.payments.databinding.ViewErrorBinding;

public class ErrorView extends FrameLayout {

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewErrorBinding.inflate(LayoutInflater.from(context), this);
    }
}
