// Stand-in for the kassa SDK's PaymentsModule (ru.evtatia.sdk.kassa.payments.di.module): the Dagger module of the payment options (used here as a type only).
package ru.evtatia.sdk.kassa.payments.di.module;

public final class PaymentsModule {
}
