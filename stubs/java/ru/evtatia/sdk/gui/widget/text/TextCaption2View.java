// Stand-in for the GUI kit's TextCaption2View (ru.evtatia.sdk.gui.widget.text): a text view in the kit's second caption style.
package ru.evtatia.sdk.gui.widget.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextCaption2View extends TextView {

    public TextCaption2View(Context context) {
        this(context, null);
    }

    public TextCaption2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
