package app.rest.model

/**
 * This data class holds the messages of a send message response.
 *
 * @param messages The list of messages
 */
@kotlinx.serialization.Serializable
@kotlinx.serialization.SerialName("zendesk.lorlavex.android.internal.rest.model.SendMessageResponseDto")
internal data class SendMessageResponseDto(
    val messages: List<DeferredValue>
)
