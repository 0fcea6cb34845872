// Stand-in for the kassa SDK's Unbind (ru.evtatia.sdk.kassa.payments.paymentOptionList.unbind): unbinds a saved card from the user (used here as a type only).
package ru.evtatia.sdk.kassa.payments.paymentOptionList.unbind;

public interface Unbind {
}
