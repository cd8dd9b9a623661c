package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonClass

/**
 * Object used to configure User settings.
 */
@JsonClass(generateAdapter = true)
data class UserSettingsDto(

    /**
     * Realtime settings for the user.
     */
    val realtime: RealtimeSettingsDto,

    /**
     * Typing settings for the user.
     */
    val typing: TypingSettingsDto
)
