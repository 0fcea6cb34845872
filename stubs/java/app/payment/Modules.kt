// Stand-in for the SPay SDK's Dagger modules that the hand-written factories and RootSdkModule name
// (app.payment.DataContractModule, ScenarioSubmodule, BankAppSubmodule, SessionSubmodule, FingerprintSubmodule,
// FingerprintModule2): no annotation processor runs, the factories only hold them.
package app.payment

import dagger.Module

@Module
class DataContractModule

@Module
class ScenarioSubmodule

@Module
class BankAppSubmodule

@Module
class SessionSubmodule

@Module
class FingerprintSubmodule

@Module
class FingerprintModule2
