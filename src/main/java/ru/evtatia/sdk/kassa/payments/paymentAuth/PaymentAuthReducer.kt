/*
 * Drives payment authorization as a state machine where each call pairs the current AuthTypeEvents
 * state with an incoming AuthAction and returns the next state wrapped in Out. Most transitions
 * show the new state through showState. Where needed they also start resolution through
 * requestPaymentAuthUseCase or code processing through processPaymentAuthUseCase. Cancel emits
 * CancelAuth through showEffect and then waits on source. Any action a state does not handle falls
 * to Out.skip with the unchanged state and source.
 */
package ru.evtatia.sdk.kassa.payments.paymentAuth

import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input
import ru.evtatia.sdk.march.output

internal class PaymentAuthReducer(
    val showState: suspend (AuthTypeEvents) -> AuthAction,
    val showEffect: suspend (AuthTypeRequest) -> Unit,
    val source: suspend () -> AuthAction,
    val requestPaymentAuthUseCase: AuthTypeResolver,
    private val processPaymentAuthUseCase: ProcessPaymentAuthUseCase
) : (AuthTypeEvents, AuthAction) -> Out<AuthTypeEvents, AuthAction> {

    override fun invoke(state: AuthTypeEvents, action: AuthAction): Out<AuthTypeEvents, AuthAction> {
        // This when is used as a returned value, so it must be exhaustive; a new AuthTypeEvents
        // subtype needs its own branch here.
        return when (state) {
            is AuthTypeEvents.Loading -> when (action) {
                is AuthAction.UpdateInputs -> Out(state) {
                    // Loading is kept but shown again, and resolution is rerun with the new amount
                    // and bank-card flag.
                    input { showState(this.state) }
                    input { requestPaymentAuthUseCase.resolve(action.amount, action.isBankCardAllowed) }
                }

                is AuthAction.InputCodeRequired -> Out(AuthTypeEvents.InputCode(action.data)) {
                    input { showState(this.state) }
                }

                is AuthAction.StartFailed -> Out(AuthTypeEvents.Error(action.error)) {
                    input { showState(this.state) }
                }

                is AuthAction.ProcessAuthRequired -> Out(state) {
                    // The state stays Loading and is not shown again; only processing of the
                    // supplied code starts.
                    input { processPaymentAuthUseCase.process(action.code) }
                }

                is AuthAction.Cancel -> Out(state) {
                    // The state is unchanged; the cancel effect goes out and the next action comes
                    // from source.
                    output { showEffect(AuthTypeRequest.CancelAuth) }
                    input(source)
                }

                is AuthAction.ProcessFailed -> Out(AuthTypeEvents.Error(action.error)) {
                    input { showState(this.state) }
                }

                else -> Out.skip(state, source)
            }

            is AuthTypeEvents.Error -> when (action) {
                is AuthAction.UpdateInputs -> Out(AuthTypeEvents.Loading) {
                    // UpdateInputs is the only way out of Error, and it restarts from Loading.
                    input { showState(this.state) }
                    input { requestPaymentAuthUseCase.resolve(action.amount, action.isBankCardAllowed) }
                }

                else -> Out.skip(state, source)
            }

            is AuthTypeEvents.InputCode -> when (action) {
                is AuthAction.ConfirmCode -> Out(AuthTypeEvents.InputCodeProcess(action.code, state.data)) {
                    // The entered code and the InputCode data are both kept, so the CodeBlocked
                    // and ProcessFailed branches below can still use them.
                    input { showState(this.state) }
                    input { processPaymentAuthUseCase.process(action.code) }
                }

                is AuthAction.UpdateInputs -> Out(AuthTypeEvents.Loading) {
                    input { showState(this.state) }
                    input { requestPaymentAuthUseCase.resolve(action.amount, action.isBankCardAllowed) }
                }

                else -> Out.skip(state, source)
            }

            is AuthTypeEvents.InputCodeProcess -> when (action) {
                is AuthAction.WrongCode -> Out(AuthTypeEvents.InputCode(action.data)) {
                    // The data from WrongCode replaces the old data, and its attemptsCount and
                    // attemptsLeft are sent as an effect.
                    input { showState(this.state) }
                    output {
                        showEffect(
                            AuthTypeRequest.ShowWrongCode(action.data.attemptsCount, action.data.attemptsLeft)
                        )
                    }
                }

                is AuthAction.Cancel -> Out(state) {
                    output { showEffect(AuthTypeRequest.CancelAuth) }
                    input(source)
                }

                is AuthAction.ProcessFailed -> Out(AuthTypeEvents.ProcessError(state.data, action.error)) {
                    // Here a processing failure keeps the data in ProcessError, while in Loading
                    // the same action gives a plain Error.
                    input { showState(this.state) }
                }

                is AuthAction.CodeBlocked -> Out(AuthTypeEvents.InputCodeBlocked(state.code, state.data)) {
                    // The blocked state holds both code and data, and only new inputs leave it.
                    input { showState(this.state) }
                }

                is AuthAction.ProcessAborted -> Out(AuthTypeEvents.Error(action.error)) {
                    // An abort drops the data and goes to plain Error, which only UpdateInputs can
                    // leave.
                    input { showState(this.state) }
                }

                else -> Out.skip(state, source)
            }

            is AuthTypeEvents.InputCodeBlocked -> when (action) {
                is AuthAction.UpdateInputs -> Out(AuthTypeEvents.Loading) {
                    input { showState(this.state) }
                    input { requestPaymentAuthUseCase.resolve(action.amount, action.isBankCardAllowed) }
                }

                else -> Out.skip(state, source)
            }

            is AuthTypeEvents.ProcessError -> when (action) {
                is AuthAction.InputCodeRequired -> Out(AuthTypeEvents.InputCode(action.data)) {
                    // ProcessError moves on only when a new code input is required.
                    input { showState(this.state) }
                }

                else -> Out.skip(state, source)
            }
        }
    }

}
