package app.chat2

import app.aichat.AiChatMessage

// Key selector used by LazyColumn, resolving the key of the message at an index
class ItemKeyLookup(private val keyOf: (Int, AiChatMessage) -> Any, private val messages: List<AiChatMessage>) : (Int) -> Any {
    /**
     * The index must be within the list passed in, or messages[index] throws.
     */
    override fun invoke(index: Int): Any = keyOf(index, messages[index])
}
