package util

import android.content.Context
import android.content.res.Configuration
import core.MessagingClient
import core.MessagingConfig
import core.MessagingResult
import implementation.DefaultMessaging
import settings.MessagingSettings
import settings.UserColors

/**
 * Replacement for the support-chat SDK's client factory and theme helper (its core is not in the
 * tree): the messaging instance of a channel, on the application's context.
 */
fun MessagingClient.Companion.create(context: Context, config: MessagingConfig): MessagingResult<MessagingClient> =
    MessagingResult.Success(DefaultMessaging(context.applicationContext, config))

/** The colours for the current (light or dark) mode: the user's where given, else the channel's. */
fun getColors(context: Context, messagingSettings: MessagingSettings, userLightColors: UserColors, userDarkColors: UserColors): UserColors {
    val dark = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    val user = if (dark) userDarkColors else userLightColors
    val channel = if (dark) messagingSettings.darkColors else messagingSettings.lightColors
    return UserColors(
        user.primaryColor ?: channel.primaryColor,
        user.onPrimaryColor ?: channel.onPrimaryColor,
        user.messageColor ?: channel.messageColor,
        user.onMessageColor ?: channel.onMessageColor,
    )
}
