package app.aichat

/** One page of the chat's messages, as the server lists them. */
data class MessageHistory(val messages: List<AiChatMessage>)
