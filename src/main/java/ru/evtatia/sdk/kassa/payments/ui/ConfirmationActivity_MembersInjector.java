/*
 * Sets a ConfirmationActivity's testParameters field from a Dagger Provider each time
 * injectMembers runs.
 */
package ru.evtatia.sdk.kassa.payments.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.evtatia.sdk.kassa.payments.checkoutParameters.TestParameters;

public final class ConfirmationActivity_MembersInjector implements MembersInjector {
    private final Provider testParametersProvider;

    public ConfirmationActivity_MembersInjector(Provider testParametersProvider) {
        this.testParametersProvider = testParametersProvider;
    }

    public static MembersInjector create(Provider testParametersProvider) {
        return new ConfirmationActivity_MembersInjector(testParametersProvider);
    }

    /**
     * Raw entry point from the MembersInjector interface; an argument that is not a
     * ConfirmationActivity fails the cast with ClassCastException.
     */
    public void injectMembers(Object instance) {
        injectMembers((ConfirmationActivity) instance);
    }

    public void injectMembers(ConfirmationActivity confirmationActivity) {
        // The provider is queried on every injection, so its current value is what gets stored.
        injectTestParameters(confirmationActivity, (TestParameters) this.testParametersProvider.get());
    }

    /**
     * Static, so the field can be set without a Provider; the given value is written as-is, null
     * included.
     */
    public static void injectTestParameters(ConfirmationActivity confirmationActivity, TestParameters testParameters) {
        confirmationActivity.testParameters = testParameters;
    }
}
