/*
 * Configures an Out builder for a full bank list: registers bankListInput, then adds either a save
 * of the listed banks or a Reset dismissal.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListAction
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListState
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input
import ru.evtatia.sdk.march.output

internal class BankListBranchLambda(
    private val model: BankListFeature,
    private val params: BankListState.FullBankListContent
) : (Out.Builder<BankListState, BankListAction>) -> Unit {
    override fun invoke(builder: Out.Builder<BankListState, BankListAction>) {
        builder.input(model.bankListInput)

        // The flag picks the branch: true saves params.bankList through input, while false hands a
        // Reset-emitting step to output.
        if (params.showBackNavigation) {
            builder.input(BankListShowSuspendLambda(model, params))
        } else {
            builder.output(BankListDismissSuspendLambda(model))
        }
    }
}
