// Stand-in for the kassa SDK's PaymentOptionsModel (ru.evtatia.sdk.kassa.payments.model): the loaded payment options (used here as a type only).
package ru.evtatia.sdk.kassa.payments.model;

public interface PaymentOptionsModel {
}
