// Stand-in for the GUI kit's TextCaption1View (ru.evtatia.sdk.gui.widget.text): a text view in the kit's caption text.
package ru.evtatia.sdk.gui.widget.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextCaption1View extends TextView {

    public TextCaption1View(Context context) {
        this(context, null);
    }

    public TextCaption1View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
