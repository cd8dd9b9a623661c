package app.chat2

import app.aichat.AiChatMessage

// Key provider used by LazyColumn for each message item
object ItemKeyProvider : (Int, AiChatMessage) -> Any {
    /**
     * The index is ignored, so a key stays with its message when positions shift. Duplicate ids
     * make LazyColumn throw.
     */
    override fun invoke(index: Int, message: AiChatMessage) = message.id
}
