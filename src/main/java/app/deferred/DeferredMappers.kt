/*
 * Turns results from the shared NetworkErrorMapper instance into new ApiError or ApiError2
 * objects. Each function gets its result from a different mapper method. An ApiError's fields are
 * copied into a fresh ApiError, and an ApiError2's value is passed through the caller's mapper.
 */
package app.deferred

import api.ApiError
import api.ApiError2
import api.ApiResult
import api.BaseResponse
import app.network.error.NetworkErrorMapper

object DeferredMappers {

    suspend fun mapResultSuspend(source: Any?, mapper: (Any?) -> Unit?): Any? {
        return when (val apiResult = NetworkErrorMapper.instance.toResult(source)) {
            is ApiError -> {
                // This builds a new error instead of returning apiResult. It keeps code, errors
                // and content, and the mapper is never called on this branch.
                ApiError(
                    code = apiResult.code,
                    errors = apiResult.errors,
                    content = apiResult.content
                )
            }

            is ApiError2 -> {
                // The mapper runs only on this branch, and its return value becomes the new
                // ApiError2's value.
                ApiError2(value = mapper(apiResult.value))
            }
        }
    }

    fun mapDeferred(deferred: Any, mapper: (Any?) -> Unit?): ApiResult {
        return when (val apiResult = NetworkErrorMapper.instance.resultOf(deferred)) {
            is ApiError -> {
                ApiError(
                    code = apiResult.code,
                    errors = apiResult.errors,
                    content = apiResult.content
                )
            }

            is ApiError2 -> {
                ApiError2(value = mapper(apiResult.value))
            }
        }
    }

    fun mapFlowResult(deferred: BaseResponse, mapper: (Any?) -> Unit?): ApiResult {
        return when (val apiResult = NetworkErrorMapper.instance.wrapDeferred(deferred)) {
            is ApiError -> {
                // Unlike the other two functions, content is not copied here, so the rebuilt error
                // carries only code and errors.
                ApiError(
                    code = apiResult.code,
                    errors = apiResult.errors
                )
            }

            is ApiError2 -> {
                ApiError2(value = mapper(apiResult.value))
            }
        }
    }
}
