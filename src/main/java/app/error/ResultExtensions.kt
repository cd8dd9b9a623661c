package app.error

import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success

/** Runs [success] with the value or [failure] with the errors, and hands the result on. */
inline fun <T> AppResult<T>.onSuccessOrFailure(
    success: (T) -> Unit = {},
    failure: (List<ApiError>) -> Unit = {}
): AppResult<T> {
    when (this) {
        is Success -> success(value)
        is ErrorResult -> failure(errors)
    }
    return this
}
