// Stand-in for the kassa SDK's PaymentOptionListInteractor (ru.evtatia.sdk.kassa.payments.paymentOptionList): the payment option list's interactor (used here as a type only).
package ru.evtatia.sdk.kassa.payments.paymentOptionList;

public interface PaymentOptionListInteractor {
}
