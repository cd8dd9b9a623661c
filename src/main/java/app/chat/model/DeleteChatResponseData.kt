/*
 * Wraps the boolean data field of a delete-chat response.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

data class DeleteChatResponseData(
    @SerializedName("data") val data: Boolean
) {
    /**
     * Returns the flag unchanged.
     */
    fun toModel() = data
}
