package implementation

import android.content.Context
import android.os.Bundle
import androidx.savedstate.SavedStateRegistryOwner
import com.ralvidor.connect.R
import core.MessagingClient
import core.MessagingConfig
import screen.ConversationScreenViewModelFactory
import settings.MessagingSettings
import settings.UserColors
import zendesk.messaging.android.internal.conversationscreen.ConversationComposeActivity

/**
 * Replacement for the support-chat SDK's messaging instance and its dependency graph (the SDK's
 * core and generated components are not in the tree; written from the conversation screen's
 * calls): one channel, its conversation kit and settings, and the component that fills the
 * conversation screen's fields.
 */
class DefaultMessaging(context: Context, config: MessagingConfig) : MessagingClient {
    private val component = MessagingComponent(
        ConversationKit(context, config),
        MessagingSettings(context.getString(R.string.zma_conversation_title), UserColors(), UserColors()),
    )

    fun messagingComponent(): MessagingComponent = component
}

class MessagingComponent(private val kit: ConversationKit, private val settings: MessagingSettings) {
    fun conversationScreenComponentFactory() = ConversationScreenComponent.Factory(kit, settings)
}

class ConversationScreenComponent(private val kit: ConversationKit, private val settings: MessagingSettings) {
    class Factory(private val kit: ConversationKit, private val settings: MessagingSettings) {
        fun create(context: Context, owner: SavedStateRegistryOwner, extras: Bundle?) = ConversationScreenComponent(kit, settings)
    }

    internal fun inject(activity: ConversationComposeActivity) {
        activity.conversationScreenViewModelFactory = ConversationScreenViewModelFactory(kit, settings)
        activity.messagingSettings = settings
        activity.userLightColors = UserColors()
        activity.userDarkColors = UserColors()
    }
}
