package app.chat2

/**
 * Presentation model for an AI model item, carrying display names and resource IDs.
 */
data class AiModelPresentation(
    val id: Long,
    val name: String,
    val iconId: Int,
    val default: Boolean
)
