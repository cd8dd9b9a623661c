package settings

/**
 * Replacement for the support-chat SDK's channel settings (its core is not in the tree): the
 * conversation's title and the channel's colours, light and dark.
 */
data class MessagingSettings(val title: String, val lightColors: UserColors, val darkColors: UserColors)

/** Colours of the conversation (ARGB); a null one is left to the next source, then the screen's default. */
data class UserColors(
    val primaryColor: Int? = null,
    val onPrimaryColor: Int? = null,
    val messageColor: Int? = null,
    val onMessageColor: Int? = null,
)
