// Stand-in for the GUI kit's PrimaryButtonView (ru.evtatia.sdk.gui.widget.button): the main action button.
package ru.evtatia.sdk.gui.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PrimaryButtonView extends Button {

    public PrimaryButtonView(Context context) {
        this(context, null);
    }

    public PrimaryButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
