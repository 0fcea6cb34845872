/*
 * Marks a dependency-injection module that is empty and provides no bindings at all.
 */
package ru.evtatia.sdk.kassa.payments.contract.di;

import dagger.Module;

@Module
public final class ContractDiModule {
}
