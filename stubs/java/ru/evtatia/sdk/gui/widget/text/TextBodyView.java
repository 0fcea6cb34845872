// Stand-in for the GUI kit's TextBodyView (ru.evtatia.sdk.gui.widget.text): a text view in the kit's body text.
package ru.evtatia.sdk.gui.widget.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextBodyView extends TextView {

    public TextBodyView(Context context) {
        this(context, null);
    }

    public TextBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
