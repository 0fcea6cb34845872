// Stand-in for the kassa SDK's PaymentOptionListImpl (ru.evtatia.sdk.kassa.payments.paymentOptionList):
// the implementation that PaymentOptionListFactory provides.
package ru.evtatia.sdk.kassa.payments.paymentOptionList;

public class PaymentOptionListImpl implements PaymentOptionList {
}
