// Stand-in for the kassa SDK's SwitchWithDescriptionView (ru.evtatia.sdk.kassa.payments.ui): a switch with a description under it, inflated from ym_switch_with_description_view.
package ru.evtatia.sdk.kassa.payments.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.view.LayoutInflater;
import ru.evtatia.sdk.kassa.payments.databinding.SwitchWithDescriptionBinding;

public class SwitchWithDescriptionView extends FrameLayout {

    public SwitchWithDescriptionView(Context context) {
        this(context, null);
    }

    public SwitchWithDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SwitchWithDescriptionBinding.inflate(LayoutInflater.from(context), this);
    }
}
