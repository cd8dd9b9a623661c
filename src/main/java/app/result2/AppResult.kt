package app.result2

import app.error.ApiError

/**
 * The result that gateways and request handlers hand back: a value or the errors that stopped it.
 * Sealed, so a when over results can be exhaustive.
 */
sealed class AppResult<out T>

class Success<out T>(val value: T) : AppResult<T>() {
    /** The same value; some callers read it under this name. */
    val data: T get() = value

    override fun toString() = "Success(value=$value)"
}

class ErrorResult(val errors: List<ApiError>) : AppResult<Nothing>() {
    override fun toString() = "ErrorResult(errors=$errors)"
}
