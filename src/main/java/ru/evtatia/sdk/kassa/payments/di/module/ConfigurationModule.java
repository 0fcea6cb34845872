/*
 * Dagger module with no bindings; PaymentsAppModule includes it.
 */
package ru.evtatia.sdk.kassa.payments.di.module;

import dagger.Module;

@Module
public final class ConfigurationModule {

}
