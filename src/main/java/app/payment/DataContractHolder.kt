/*
 * Wraps a PaymentState so it can be supplied through constructor injection.
 */
package app.payment

import javax.inject.Inject

class DataContractHolder @Inject constructor(
    val dataContract: PaymentState
)
