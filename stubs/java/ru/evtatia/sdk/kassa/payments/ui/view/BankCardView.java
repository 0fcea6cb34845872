// Stand-in for the kassa SDK's BankCardView (ru.evtatia.sdk.kassa.payments.ui.view): the panel that shows or takes a bank card.
package ru.evtatia.sdk.kassa.payments.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BankCardView extends FrameLayout {

    public BankCardView(Context context) {
        this(context, null);
    }

    public BankCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
