/*
 * Carries one chat message's id, text, sender and sent time, all as Strings.
 */
package app.aichat

data class AiChatMessage(
    val id: String,
    val message: String,
    val sender: String,
    val sentTime: String
)
