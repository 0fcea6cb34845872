/*
 * Dagger module that declares no bindings of its own.
 */
package ru.evtatia.sdk.kassa.payments.di.module;

import dagger.Module;

@Module
public final class DefaultModule {

}
