/*
 * Chat status is idle, an error with its text, or a received message that may be null; the last
 * two also carry a closed flag.
 */
package app.aichat

sealed class ChatState {
    object Idle : ChatState()

    data class ErrorState(val errorMessage: String, val closed: Boolean) : ChatState()

    data class ReceivedMessage(val messages: AiChatMessage?, val closed: Boolean) :
        ChatState()
}
