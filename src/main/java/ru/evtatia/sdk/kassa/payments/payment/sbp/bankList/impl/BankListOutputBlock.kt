/*
 * Function object that configures a builder by attaching the feature's inputSource as input and an
 * output block that sends the Exit effect to the feature's effect handler.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListAction
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListEffect
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListState
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input
import ru.evtatia.sdk.march.output

internal class BankListOutputBlock(
    private val feature: BankListFeature
) : (Out.Builder<BankListState, BankListAction>) -> Unit {

    override fun invoke(builder: Out.Builder<BankListState, BankListAction>) {
        with(builder) {
            input(feature.inputSource)
            output {
                // The output ignores the current state and always emits BankListEffect.Exit.
                feature.effectHandler(BankListEffect.Exit)
            }
        }
    }
}
