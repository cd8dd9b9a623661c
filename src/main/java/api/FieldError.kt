/*
 * Pairs a message with the field it concerns; both may be null.
 */
package api

import com.google.gson.annotations.SerializedName

data class FieldError(
				@SerializedName("field") var field: String? = null,
				@SerializedName("message") var message: String? = null
)
