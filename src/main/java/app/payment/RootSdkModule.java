/*
 * Dagger module that declares PaymentSubComponent and includes six modules, so any component that
 * installs it gets all their bindings.
 */
package app.payment;

import dagger.Module;

@Module(
        subcomponents = {
                PaymentSubComponent.class
        },
        includes = {
                SessionSubmodule.class,
                SdkModule.class,
                NetworkModule.class,
                FingerprintSubmodule.class,
                ScenarioSubmodule.class,
                BankAppSubmodule.class
        }
)
public final class RootSdkModule {}
