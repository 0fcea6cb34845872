// Stand-in for the kassa SDK's ConfirmationActivity (ru.evtatia.sdk.kassa.payments.ui): the screen
// that confirms a payment; its test parameters are injected by ConfirmationActivity_MembersInjector.
package ru.evtatia.sdk.kassa.payments.ui;

import androidx.appcompat.app.AppCompatActivity;

import ru.evtatia.sdk.kassa.payments.checkoutParameters.TestParameters;

public class ConfirmationActivity extends AppCompatActivity {

    TestParameters testParameters;
}
