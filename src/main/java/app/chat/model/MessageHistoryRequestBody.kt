/*
 * Holds a paged history request for one thread, and Gson sends page, limit, threadId and order
 * under the same JSON keys.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

internal data class MessageHistoryRequestBody(
    @SerializedName("page") val page: Int,
    @SerializedName("limit") val limit: Int,
    @SerializedName("threadId") val threadId: String,
    @SerializedName("order") val order: String,
)
