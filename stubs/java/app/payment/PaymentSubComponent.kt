// Stand-in for the SPay SDK's payment sub-component (app.payment.PaymentSubComponent, PaymentSubComponentImpl): the
// payment session's DI scope, from which the SDK's sheets take their view-model factories (SPayButton holds it).
package app.payment

import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

interface PaymentSubComponent

class PaymentSubComponentImpl(
    val viewModelFactoryProvider: Provider<ViewModelProvider.Factory>,
    val agreementViewModelProvider: Provider<ViewModelProvider.Factory> = viewModelFactoryProvider
) : PaymentSubComponent
