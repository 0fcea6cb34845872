/*
 * Dagger factory that wraps the DynatraceUtil from its provider in a new NotFoundStatus on every
 * get call.
 */
package app.payment

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata

@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
class DynatraceUtilFactory(
    val module: ScenarioSubmodule,
    val dynatraceUtil: DynatraceUtilProvider
) : Factory<NotFoundStatus> {

    override fun get(): NotFoundStatus {
        // The cast throws ClassCastException if the provider yields any other type.
        val util = dynatraceUtil.get() as DynatraceUtil
        return Preconditions.checkNotNullFromProvides(NotFoundStatus(util))
    }
}
