// Stand-in for the SPay SDK's exception mapper (app.payment.ExceptionMapper): an unexpected failure of an API call
// becomes a PaymentAction.Exception.
package app.payment

internal object ExceptionMapper {
    fun toExceptionResult(): PaymentAction = PaymentAction.Exception("Непредвиденная ошибка")
}
