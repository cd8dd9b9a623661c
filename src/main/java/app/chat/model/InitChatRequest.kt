package app.chat.model

import com.google.gson.annotations.SerializedName

/** Opens the thread on the server. */
data class InitChatRequest(@SerializedName("threadId") val threadId: String)
