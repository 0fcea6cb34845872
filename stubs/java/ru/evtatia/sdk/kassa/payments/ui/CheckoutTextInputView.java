// Stand-in for the kassa SDK's CheckoutTextInputView (ru.evtatia.sdk.kassa.payments.ui): a text input field of the checkout form.
package ru.evtatia.sdk.kassa.payments.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CheckoutTextInputView extends EditText {

    public CheckoutTextInputView(Context context) {
        this(context, null);
    }

    public CheckoutTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
