// Stand-in for the auth SDK's API result (ru.evtatia.sdk.auth.api.Result): a value, or a failure.
package ru.evtatia.sdk.auth.api

import ru.evtatia.sdk.auth.api.model.Failure

sealed class Result<out T> {

    /** The value, or null for a failure. */
    abstract fun value(): T?

    class Success<out T>(private val data: T) : Result<T>() {
        override fun value(): T = data
    }

    class Fail(val failure: Failure) : Result<Nothing>() {
        override fun value(): Nothing? = null
    }
}
