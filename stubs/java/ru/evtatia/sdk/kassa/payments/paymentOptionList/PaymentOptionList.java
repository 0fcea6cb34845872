// Stand-in for the kassa SDK's PaymentOptionList (ru.evtatia.sdk.kassa.payments.paymentOptionList): the list of payment options offered to the user (used here as a type only).
package ru.evtatia.sdk.kassa.payments.paymentOptionList;

public interface PaymentOptionList {
}
