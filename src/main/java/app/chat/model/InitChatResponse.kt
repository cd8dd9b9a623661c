/*
 * Wraps the server's boolean answer to opening a thread, and toModel unwraps it.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

data class InitChatResponse(@SerializedName("data") val data: Boolean) {
    fun toModel() = data
}
