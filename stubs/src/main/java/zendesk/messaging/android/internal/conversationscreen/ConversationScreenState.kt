package zendesk.messaging.android.internal.conversationscreen

import javax.inject.Qualifier
import lorlavex.model.Conversation
import settings.UserColors

/**
 * Replacement for the support-chat SDK's conversation screen state (its screen core is not in the
 * tree): the conversation with its messages, the colours, whether it is loading or failed to load,
 * and what a send does.
 */
data class ConversationScreenState(
    val title: String = "",
    val conversation: Conversation? = null,
    val colors: UserColors = UserColors(),
    val loading: Boolean = true,
    val failed: Boolean = false,
    val onSendButtonClicked: (String) -> Unit = {},
)

/** The user's colours for the light mode (a qualifier of the SDK's graph). */
@Qualifier
annotation class UserLightColors

/** The user's colours for the dark mode (a qualifier of the SDK's graph). */
@Qualifier
annotation class UserDarkColors
