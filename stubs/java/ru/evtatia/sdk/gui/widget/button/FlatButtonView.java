// Stand-in for the GUI kit's FlatButtonView (ru.evtatia.sdk.gui.widget.button): a borderless button.
package ru.evtatia.sdk.gui.widget.button;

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
