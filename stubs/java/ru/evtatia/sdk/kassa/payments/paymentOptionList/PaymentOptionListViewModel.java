// Stand-in for the kassa SDK's PaymentOptionListViewModel (ru.evtatia.sdk.kassa.payments.paymentOptionList): the payment option list's view model (used here as a type only).
package ru.evtatia.sdk.kassa.payments.paymentOptionList;

public interface PaymentOptionListViewModel {
}
