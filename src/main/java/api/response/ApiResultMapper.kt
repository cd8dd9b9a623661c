/*
 * Converts network-layer ApiResult values into app-layer AppResult values for subclasses. A
 * success passes its value through unchanged, and an error becomes an ErrorResult whose list holds
 * each exception mapped by ErrorMapper, in the same order. The context variant also attaches the
 * error's parent message to every mapped exception when that message is present.
 */
package api.response

import api.ApiError
import api.ApiResult
import api.ApiSuccess
import app.errormap.ErrorMapper
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success

abstract class ApiResultMapper {
    protected val tag: String = javaClass.simpleName

    protected fun <T> mapResponse(apiResponse: ApiResult<T>): AppResult<T> {
        return when (apiResponse) {
            is ApiSuccess -> Success(apiResponse.value)
            is ApiError -> ErrorResult(
                errors = apiResponse.errors.map { apiException ->
                    ErrorMapper.toApiError(apiException)
                }
            )
        }
    }

    protected fun <T> mapResponseWithContext(apiResponse: ApiResult<T>): AppResult<T> {
        return when (apiResponse) {
            is ApiSuccess -> Success(apiResponse.value)
            is ApiError -> {
                val parentMessage = apiResponse.message
                ErrorResult(
                    errors = apiResponse.errors.map { apiException ->
                        if (parentMessage == null) {
                            ErrorMapper.toApiError(apiException)
                        } else {
                            ErrorMapper.toApiErrorWithMessage(apiException, parentMessage)
                        }
                    }
                )
            }
        }
    }
}
