// Stand-in for the kassa SDK's ApiResult (ru.evtatia.sdk.kassa.payments.model): the outcome of an
// API call, a value or the exception that ended it.
package ru.evtatia.sdk.kassa.payments.model

sealed class ApiResult<out T> {

    data class Success<out T>(val value: T) : ApiResult<T>()

    data class Error(val exception: Throwable) : ApiResult<Nothing>()
}
