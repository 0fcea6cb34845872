/*
 * Empty Dagger module with no bindings, included by RootSdkModule.
 */
package app.payment;

import dagger.Module;

@Module
public final class SdkModule {}
