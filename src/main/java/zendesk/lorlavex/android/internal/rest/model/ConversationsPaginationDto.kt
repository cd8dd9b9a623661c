/*
 * Holds whether more conversations remain, defaulting to false when absent.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ConversationsPaginationDto(
    val hasMore: Boolean = false
)
