/*
 * Keeps an analytics tracker alongside the HTTP not-found status code.
 */
package app.payment

class NotFoundStatus(
    val dynatraceUtil: DynatraceUtil
) {
    val notFoundCode = 404
}
