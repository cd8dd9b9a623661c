/*
 * One error entry, as listed in BaseResponse and carried by ApiError.
 */
package api

import com.google.gson.annotations.SerializedName

/**
 * Having no annotation, extra is read under its own field name.
 */
open class ErrorDetails(
				@SerializedName("name") var name: String? = null,
				@SerializedName("message") var message: String? = null,
				@SerializedName("code") var code: Int? = null,
				@SerializedName("status") var status: Int? = null,
				var extra: String? = null
)
