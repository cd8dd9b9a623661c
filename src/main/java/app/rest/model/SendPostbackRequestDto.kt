package app.rest.model

/**
 * Data class representing a postback request.
 * */
@kotlinx.serialization.Serializable
@kotlinx.serialization.SerialName("zendesk.lorlavex.android.internal.rest.model.SendPostbackRequestDto")
internal data class SendPostbackRequestDto(
    val author: AuthorDto,
    val postback: PostbackDto
)
