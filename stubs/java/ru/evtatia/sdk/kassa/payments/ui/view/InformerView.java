// Stand-in for the kassa SDK's InformerView (ru.evtatia.sdk.kassa.payments.ui.view): a notice with an icon, a message and an action, inflated from ym_informer_view.
package ru.evtatia.sdk.kassa.payments.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.view.LayoutInflater;
import ru.evtatia.sdk.kassa.payments.databinding.InformerViewBinding;

public class InformerView extends FrameLayout {

    public InformerView(Context context) {
        this(context, null);
    }

    public InformerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        InformerViewBinding.inflate(LayoutInflater.from(context), this);
    }
}
