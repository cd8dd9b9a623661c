package app.chat2

import app.aichat.AiChatMessage

// Content type selector used by LazyColumn to reuse composable layouts
class ItemTypeLookup(private val messages: List<AiChatMessage>) : (Int) -> Any {
    /**
     * Returns the same class for every index, so all message items share one content type.
     */
    override fun invoke(index: Int): Any {
        val message = messages[index]
        return AiChatMessage::class.java
    }
}
