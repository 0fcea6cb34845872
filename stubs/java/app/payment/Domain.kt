// Stand-in for the SPay SDK's domain pieces that kept app/payment files construct or hold (app.payment.BnplHandler,
// SPayRepository, SPayCardsInteractor, Logger, Dependencies, StateHolder, CardSelectionScreen,
// SessionStatusRequestLambda, SdkEnvironment).
package app.payment

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/** BNPL (pay in instalments) switches of one payment session. */
class BnplHandler

/** The SPay backend's session status call. */
interface SPayRepository {
    suspend fun fetchSessionStatus(authorization: String?, sessionId: String?): SessionStatus
}

class SPayCardsInteractor(val paymentApi: PaymentApi, val apiCallHandler: ApiCallHandler)

class Logger(val fingerprintInteractor: FingerprintInteractor)

/** The SDK's outside dependencies, as StoreFactory hands them to StateHolder. */
interface Dependencies

class StateHolder(val dependencies: Dependencies, val sPayDataContract: PaymentState)

/** The card selection screen's view model (the SDK's map key for it). */
class CardSelectionScreen(
    dynatraceUtil: DynatraceUtil,
    sPayDataContract: PaymentState,
    val bnplHandler: BnplHandler
) : BaseSPayViewModel(dynatraceUtil, sPayDataContract)

/** SPayUseCase's body: asks the backend for the session status and stores it. */
internal class SessionStatusRequestLambda(
    private val useCase: SPayUseCase,
    private val request: GetSessionStatusRequest,
    private val dispatcher: CoroutineDispatcher
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val status = withContext(dispatcher) {
            useCase.sPayRepository.fetchSessionStatus(request.authorization, request.sessionId)
        }
        useCase.sPayStorage.dispatch(ResultState.SessionStatusResult(status))
    }
}

/** The SDK's backend environment, a 1-based ordinal; 0 until the merchant picks one. */
object SdkEnvironment {
    var current: Int = 0
}
