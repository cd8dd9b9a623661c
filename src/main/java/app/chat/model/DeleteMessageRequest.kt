package app.chat.model

import com.google.gson.annotations.SerializedName

/** Deletes the messages of the thread. */
data class DeleteMessageRequest(@SerializedName("threadId") val threadId: String)
