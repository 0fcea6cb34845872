/*
 * Function object that registers an input block for builders narrowed to ShortBankListContent,
 * passing that state to the feature's state handler.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListAction
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListState
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

internal class BankListStateInputBlock(
    private val feature: BankListFeature
) : (Out.Builder<BankListState.ShortBankListContent, BankListAction>) -> Unit {

    override fun invoke(builder: Out.Builder<BankListState.ShortBankListContent, BankListAction>) {
        with(builder) {
            // The state type comes from this builder, so this block only fits ShortBankListContent
            // builders.
            input {
                feature.stateHandler(builder.state)
            }
        }
    }
}
