/*
 * Serializable response whose single field is a non-null messageId string.
 */
package app.rest.model

import kotlinx.serialization.Serializable

@Serializable
data class UploadFileResponseDto(
    val messageId: String
)
