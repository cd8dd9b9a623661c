package app.error

import app.result2.AppResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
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

/** [onSuccessOrFailure] under the name that suspending callers use; its blocks may suspend. */
inline fun <T> AppResult<T>.foldSuspend(
    success: (T) -> Unit = {},
    failure: (List<ApiError>) -> Unit = {}
): AppResult<T> = onSuccessOrFailure(success, failure)

/** Runs [success] with the value or [failure] with the errors in a coroutine of [scope]. */
fun <T> AppResult<T>.launchFold(
    scope: CoroutineScope,
    success: suspend (T) -> Unit,
    failure: suspend (List<ApiError>) -> Unit
) = scope.launch {
    when (val result = this@launchFold) {
        is Success -> success(result.value)
        is ErrorResult -> failure(result.errors)
    }
}
