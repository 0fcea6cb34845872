// Stand-in for the GUI kit's TextTitle1View (ru.evtatia.sdk.gui.widget.text): a text view in the kit's title text.
package ru.evtatia.sdk.gui.widget.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextTitle1View extends TextView {

    public TextTitle1View(Context context) {
        this(context, null);
    }

    public TextTitle1View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
