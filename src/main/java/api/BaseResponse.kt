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
