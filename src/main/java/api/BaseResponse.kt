package api

import com.google.gson.annotations.SerializedName

/**
 * success, data and errors arrive together in a single response body.
 */
data class BaseResponse<D : Any>(
				@SerializedName("success") var success: Boolean,
				@SerializedName("data") var data: D,
				@SerializedName("errors") var errors: List<ErrorDetails>
)

/** The answer as a result: its data through [transform] when the server reports success, else its errors. */
inline fun <D : Any, R> BaseResponse<D>.mapResult(transform: D.() -> R): ApiResult<R> =
    if (success) ApiSuccess(data.transform()) else ApiError(0, errors)
