/*
 * Function object that configures a builder for any BankListState by registering an input block
 * which hands the builder's state to the feature's state handler.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListAction
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListState
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

internal class BankListInputBlock(
    private val feature: BankListFeature
) : (Out.Builder<BankListState, BankListAction>) -> Unit {

    override fun invoke(builder: Out.Builder<BankListState, BankListAction>) {
        with(builder) {
            // The lambda captures the builder itself, so it reads whatever state the builder holds
            // when the block runs.
            input {
                feature.stateHandler(builder.state)
            }
        }
    }
}
