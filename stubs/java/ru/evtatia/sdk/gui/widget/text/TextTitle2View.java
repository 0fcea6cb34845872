// Stand-in for the GUI kit's TextTitle2View (ru.evtatia.sdk.gui.widget.text): a text view in the kit's second title style.
package ru.evtatia.sdk.gui.widget.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextTitle2View extends TextView {

    public TextTitle2View(Context context) {
        this(context, null);
    }

    public TextTitle2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
