// Stand-in for the kassa SDK's LoadingView (ru.evtatia.sdk.kassa.payments.ui.view): a progress indicator with a text, inflated from ym_view_loading.
package ru.evtatia.sdk.kassa.payments.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.view.LayoutInflater;
import ru.evtatia.sdk.kassa.payments.databinding.ViewLoadingBinding;

public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewLoadingBinding.inflate(LayoutInflater.from(context), this);
    }
}
