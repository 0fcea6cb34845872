// Stand-in for the kassa SDK's YmProgressBar (ru.evtatia.sdk.kassa.payments.ui.view): its progress indicator.
package ru.evtatia.sdk.kassa.payments.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class YmProgressBar extends ProgressBar {

    public YmProgressBar(Context context) {
        this(context, null);
    }

    public YmProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
