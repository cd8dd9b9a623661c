/*
 * Wraps the article_attachments array; both the list and its elements may be null.
 */
package zendesk.guidekit.android.internal.rest.model

import moshi.Json
import moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class AttachmentResponseDto(
    @Json(name = "article_attachments")
    val articleAttachments: List<AttachmentDto?>?
)
