/*
 * Moshi-serialized settings object holding one boolean flag, enabled.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TypingSettingsDto(
    val enabled: Boolean
)
