// Stand-in for the kassa SDK's ItemSwitchView (ru.evtatia.sdk.kassa.payments.ui): the switch of a list item.
package ru.evtatia.sdk.kassa.payments.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class ItemSwitchView extends Switch {

    public ItemSwitchView(Context context) {
        this(context, null);
    }

    public ItemSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
