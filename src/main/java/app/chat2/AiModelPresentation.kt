package app.chat2

/**
 * Presentation model for an AI model item, carrying display names and resource IDs.
 */
data class AiModelPresentation(
    val id: Long,
    val name: String,
    val iconId: Int,
    val default: Boolean
) {
    /** The id, as the chat's model list keys its rows. */
    val modelId: Long get() = id
}
