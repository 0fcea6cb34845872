/*
 * Turns a tokenize request into a TokenizeResult in three steps. It finds the loaded payment
 * option with the request's id, stops early for wallets that need payment authorization, and
 * otherwise calls the tokenize repository with arguments chosen by input type and option type. The
 * repository's ApiResult is mapped to success or failure. Only then is the wallet-linking flag
 * written to the payment-auth token repository, which clears the stored token when linking is
 * disallowed, so early returns skip that write.
 */
package ru.evtatia.sdk.kassa.payments.tokenize

import ru.evtatia.sdk.kassa.payments.model.AbstractWallet
import ru.evtatia.sdk.kassa.payments.model.ApiResult
import ru.evtatia.sdk.kassa.payments.model.DefaultTokenizeSchemeParameters
import ru.evtatia.sdk.kassa.payments.model.PaymentIdCscConfirmation
import ru.evtatia.sdk.kassa.payments.model.PaymentOptionNotFoundException
import ru.evtatia.sdk.kassa.payments.model.Wallet
import ru.evtatia.sdk.kassa.payments.paymentAuth.PaymentAuthTokenRepository
import ru.evtatia.sdk.kassa.payments.payment.CardRepository
import ru.evtatia.sdk.kassa.payments.payment.PaymentAuthRequiredGateway
import ru.evtatia.sdk.kassa.payments.payment.tokenize.TokenizeInputModel
import ru.evtatia.sdk.kassa.payments.payment.tokenize.TokenizeOutputModel
import ru.evtatia.sdk.kassa.payments.payment.tokenize.TokenizeRepository
import ru.evtatia.sdk.kassa.payments.payment.tokenize.TokenizeInputModelWithOptions
import ru.evtatia.sdk.kassa.payments.payment.tokenize.WalletTokenizeInputModel

internal class TokenizeInteractor(
    private val getLoadedPaymentOptionListRepository: CardRepository,
    private val tokenizeRepository: TokenizeRepository,
    private val checkPaymentAuthRequiredGateway: PaymentAuthRequiredGateway,
    private val paymenPaymentAuthTokenRepository: PaymentAuthTokenRepository
) : TokenizeContract {

    override suspend fun tokenize(tokenizeInputModel: TokenizeInputModel): TokenizeResult {
        // If no loaded option has the request's id, the method returns TokenizeFailed with
        // PaymentOptionNotFoundException before any other call.
        val paymentOption = getLoadedPaymentOptionListRepository.paymentOptions().find {
            it.id == tokenizeInputModel.id()
        } ?: return TokenizeResult.TokenizeFailed(PaymentOptionNotFoundException(tokenizeInputModel.id()))

        when {
            paymentOption is AbstractWallet -> {
                // error() throws IllegalStateException, so this case reaches the caller as an
                // exception rather than as TokenizeFailed.
                error("can not tokenize abstract wallet")
            }
            // For a Wallet, the gateway decides whether payment auth is needed; if so, the
            // option's charge comes back as PaymentAuthRequired, and neither tokenization nor the
            // wallet-linking updates below run.
            paymentOption is Wallet && checkPaymentAuthRequiredGateway.isPaymentAuthRequired() -> {
                return TokenizeResult.PaymentAuthRequired(charge = paymentOption.charge)
            }
        }

        val tokenizeRepositoryResult = when (tokenizeInputModel) {
            is TokenizeInputModelWithOptions -> {
                // PaymentIdCscConfirmation options tokenize by their own paymentMethodId plus the
                // request's tmxSessionId; no scheme parameters or bank card are passed.
                if (paymentOption is PaymentIdCscConfirmation) {
                    tokenizeRepository.tokenize(
                        amount = paymentOption.charge,
                        paymentOption = paymentOption,
                        savePaymentInstrument = tokenizeInputModel.savePaymentMethod,
                        returnUrl = tokenizeInputModel.returnUrl,
                        paymentMethodId = paymentOption.paymentMethodId,
                        tmxSessionId = tokenizeInputModel.tmxSessionId
                    )
                } else {
                    // Other options pass scheme parameters, falling back to
                    // DefaultTokenizeSchemeParameters when the request gives null, along with the
                    // request's bank card.
                    tokenizeRepository.tokenize(
                        amount = paymentOption.charge,
                        paymentOption = paymentOption,
                        tokenizeSchemeParameters = (tokenizeInputModel.tokenizeSchemeParameters ?: DefaultTokenizeSchemeParameters()),
                        savePaymentMethod = tokenizeInputModel.savePaymentMethod,
                        instrumentBankCard = tokenizeInputModel.instrumentBankCard,
                        returnUrl = tokenizeInputModel.returnUrl
                    )
                }
            }
            is WalletTokenizeInputModel -> {
                // Wallet input takes paymentMethodId and pkceUrl from the request rather than from
                // the option.
                tokenizeRepository.tokenize(
                    paymentOption = paymentOption,
                    paymentMethodId = tokenizeInputModel.paymentMethodId,
                    amount = paymentOption.charge,
                    savePaymentMethod = tokenizeInputModel.savePaymentMethod,
                    pkceUrl = tokenizeInputModel.pkceUrl,
                    returnUrl = tokenizeInputModel.returnUrl
                )
            }
        }

        // Success wraps the response content with the matched option and the request's payment
        // instrument; Error passes its exception through unchanged.
        val tokenizeResult = when (tokenizeRepositoryResult) {
            is ApiResult.Success -> TokenizeResult.TokenizeSuccess(
                TokenizeOutputModel(
                    result = tokenizeRepositoryResult.value.content,
                    paymentOption = paymentOption,
                    paymentInstrument = tokenizeInputModel.paymentInstrument()
                )
            )
            is ApiResult.Error -> TokenizeResult.TokenizeFailed(tokenizeRepositoryResult.exception)
        }

        // Runs after tokenizing whatever the outcome, so a failed attempt with linking disallowed
        // still clears the stored payment-auth token.
        with(tokenizeInputModel.allowWalletLinking()) {
            if (this == false) {
                paymenPaymentAuthTokenRepository.setPaymentAuthToken(null)
            }
        }
        tokenizeInputModel.allowWalletLinking()
        // The flag is stored on every path that reaches tokenization, whether it succeeded or
        // failed.
        paymenPaymentAuthTokenRepository.setWalletLinkingAllowed(tokenizeInputModel.allowWalletLinking())
        return tokenizeResult
    }
}
