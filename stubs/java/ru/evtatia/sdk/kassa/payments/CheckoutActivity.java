// Stand-in for the YooKassa payment SDK's payment screens (tokenize, 3-D Secure): no payment can be made here, so the screen closes at once with RESULT_CANCELED.
package ru.evtatia.sdk.kassa.payments;

import android.app.Activity;
import android.os.Bundle;

public class CheckoutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
