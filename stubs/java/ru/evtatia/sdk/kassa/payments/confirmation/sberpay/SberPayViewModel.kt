// Stand-in for the kassa SDK's SberPayViewModel (ru.evtatia.sdk.kassa.payments.confirmation.sberpay):
// the view model of the SberPay confirmation, made through its Creator from the SberPay API and the
// confirmation's parameters.
package ru.evtatia.sdk.kassa.payments.confirmation.sberpay

import androidx.lifecycle.ViewModel

class SberPayViewModel(
    val sberPayApi: SberPayApi,
    val params: Params
) : ViewModel() {

    class Params

    interface Creator {

        fun create(params: Params): SberPayViewModel
    }
}
