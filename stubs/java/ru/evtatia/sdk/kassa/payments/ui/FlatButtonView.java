// Stand-in for the kassa SDK's FlatButtonView (ru.evtatia.sdk.kassa.payments.ui): a borderless button.
package ru.evtatia.sdk.kassa.payments.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FlatButtonView extends Button {

    public FlatButtonView(Context context) {
        this(context, null);
    }

    public FlatButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
