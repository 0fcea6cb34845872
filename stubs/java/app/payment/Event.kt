// Stand-in for the SPay SDK's event wrapper with a handled flag (app.payment.Event), as ShareAgreementSheet and its
// AgreementViewModel pass share and close events.
package app.payment

class Event<T>(val content: T) {
    var handled = false
}
