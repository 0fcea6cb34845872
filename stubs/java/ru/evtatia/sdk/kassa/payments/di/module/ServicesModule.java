// Stand-in for the kassa SDK's ServicesModule (ru.evtatia.sdk.kassa.payments.di.module): the Dagger module of the SDK's services (used here as a type only).
package ru.evtatia.sdk.kassa.payments.di.module;

public final class ServicesModule {
}
