package app.chat2

import app.aichat.AiChatMessage

// Long-click callback wrapper passing the user message id
class ItemClickAction(private val onClick: (String) -> Unit, private val message: AiChatMessage) : () -> Unit {
    /**
     * Forwards the id of the message it was built for, not of any item at its old index.
     */
    override fun invoke() = onClick(message.id)
}
