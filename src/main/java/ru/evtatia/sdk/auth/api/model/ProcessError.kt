/*
 * Wraps this ProcessError in a FeatureFailure so it can be reported as a failure.
 */
package ru.evtatia.sdk.auth.api.model

internal fun ProcessError.toFailure(): FeatureFailure = FeatureFailure(this)
