/*
 * Holds one article attachment mapped from snake_case JSON keys; only articleId and id are
 * non-null, so the matching adapter rejects input lacking either, while every other field may be
 * absent or null.
 */
package zendesk.guidekit.android.internal.rest.model

import moshi.Json
import moshi.JsonClass
import java.time.LocalDateTime

@JsonClass(generateAdapter = true)
internal data class AttachmentDto(
    @Json(name = "article_id")
    val articleId: Long,
    @Json(name = "content_type")
    val contentType: String?,
    @Json(name = "content_url")
    val contentUrl: String?,
    @Json(name = "created_at")
    val createdAt: LocalDateTime?,
    @Json(name = "display_file_name")
    val displayFileName: String?,
    @Json(name = "file_name")
    val fileName: String?,
    @Json(name = "relative_path")
    val relativePath: String?,
    @Json(name = "updated_at")
    val updatedAt: LocalDateTime?,
    val id: Long,
    val inline: Boolean?,
    val size: Long?,
    val url: String?
)
