// Stand-in for the auth SDK's failure and error types (ru.evtatia.sdk.auth.api.model):
// FeatureFailure wraps a server ProcessError, TechnicalFailure is a failure without a server answer,
// ErrorProcessingRequest is the server's "still processing, retry after" answer.
package ru.evtatia.sdk.auth.api.model

import kotlinx.parcelize.Parcelize

@Parcelize
class FeatureFailure(val error: ProcessError) : Failure()

@Parcelize
class TechnicalFailure : Failure()

@Parcelize
data class ErrorProcessingRequest(val retryAfter: Int?) : ProcessError()
