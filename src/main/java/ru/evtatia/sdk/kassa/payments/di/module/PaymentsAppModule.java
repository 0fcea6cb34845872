/*
 * Dagger module with no bindings of its own that includes ConfigurationModule.
 */
package ru.evtatia.sdk.kassa.payments.di.module;

import dagger.Module;

@Module(
    includes = {
            ConfigurationModule.class
    }
)
public final class PaymentsAppModule {

}
