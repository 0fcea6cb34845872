/*
 * Signals that a required response field was null and names that field in the message.
 */
package app.payment

class RequiredFieldException(field: String) :
    IllegalStateException("Required field is null on response exception $field")
