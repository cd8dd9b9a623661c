/*
 * JSON body holding one required messageId string, mapped by Moshi.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class UploadFileResponseDto(
    val messageId: String
)
