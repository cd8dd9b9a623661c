package app.result2

import app.error.ApiError

/** Runs [onSuccess] with the value or [onError] with the errors; either may be left out. */
inline fun <T> AppResult<T>.foldResult(onSuccess: (T) -> Unit = {}, onError: (List<ApiError>) -> Unit = {}) {
    when (this) {
        is Success -> onSuccess(value)
        is ErrorResult -> onError(errors)
    }
}
