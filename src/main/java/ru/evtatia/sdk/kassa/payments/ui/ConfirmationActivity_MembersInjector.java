package ru.evtatia.sdk.kassa.payments.ui;

import mi.a_2;

import ru.evtatia.sdk.kassa.payments.checkoutParameters.TestParameters;

import ug.b_2;

public final class ConfirmationActivity_MembersInjector implements b_2 {
    private final a_2 testParametersProvider;

    public ConfirmationActivity_MembersInjector(a_2 testParametersProvider) {
        this.testParametersProvider = testParametersProvider;
    }

    public static b_2 create(a_2 testParametersProvider) {
        return new ConfirmationActivity_MembersInjector(testParametersProvider);
    }

    public void injectMembers(Object instance) {
        // Throws ClassCastException when instance is not a ConfirmationActivity.
        injectMembers((ConfirmationActivity) instance);
    }

    public void injectMembers(ConfirmationActivity confirmationActivity) {
        // The value is fetched on every injection and cast; a value of another type throws
        // ClassCastException.
        injectTestParameters(confirmationActivity, (TestParameters) this.testParametersProvider.get());
    }

    /**
     * Assigns the field directly, so testParameters must stay visible from this package.
     */
    public static void injectTestParameters(ConfirmationActivity confirmationActivity, TestParameters testParameters) {
        confirmationActivity.testParameters = testParameters;
    }
}
