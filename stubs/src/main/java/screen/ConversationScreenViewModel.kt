package screen

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import implementation.ConversationKit
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import lorlavex.model.Author
import lorlavex.model.Message
import settings.MessagingSettings
import settings.UserColors
import zendesk.lorlavex.android.model.MessageStatus
import zendesk.messaging.android.internal.conversationscreen.ConversationComposeActivity
import zendesk.messaging.android.internal.conversationscreen.ConversationScreenState

/**
 * Replacement for the support-chat SDK's conversation screen view model (not in the tree; written
 * from the conversation screen's calls): loads the user's conversation from the conversation kit
 * and sends the user's messages, each shown pending until the service stored it, then sent, or
 * failed.
 */
class ConversationScreenViewModel(private val kit: ConversationKit, settings: MessagingSettings) : ViewModel() {
    private val state = MutableStateFlow(ConversationScreenState(title = settings.title, onSendButtonClicked = ::sendMessage))

    init {
        viewModelScope.launch {
            try {
                val conversation = kit.conversation()
                state.update { it.copy(conversation = conversation, loading = false) }
            } catch (e: IOException) {
                state.update { it.copy(loading = false, failed = true) }
            }
        }
    }

    fun conversationScreenState(): StateFlow<ConversationScreenState> = state

    fun updateColors(colors: UserColors) = state.update { it.copy(colors = colors) }

    /** Sends [text]; blank text, which the composer offers no send button for, is not sent. */
    private fun sendMessage(text: String) {
        if (text.isBlank()) return
        val conversation = state.value.conversation ?: return
        val pending = Message(UUID.randomUUID().toString(), Author(conversation.currentUserId()), text, MessageStatus.Pending(), System.currentTimeMillis())
        replace(pending.id, pending)
        viewModelScope.launch {
            val sent = try {
                kit.send(conversation.id, text)
            } catch (e: IOException) {
                pending.copy(status = MessageStatus.fromThrowable(e))
            }
            replace(pending.id, sent)
        }
    }

    /** Puts [message] in place of the message [id], or after the last one. */
    private fun replace(id: String, message: Message) = state.update { screen ->
        val conversation = screen.conversation ?: return@update screen
        val messages = conversation.messages()
        val index = messages.indexOfFirst { it.id == id }
        screen.copy(conversation = conversation.withMessages(if (index < 0) messages + message else messages.toMutableList().apply { set(index, message) }))
    }
}

class ConversationScreenViewModelFactory(private val kit: ConversationKit, private val settings: MessagingSettings) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ConversationScreenViewModel(kit, settings) as T
}

private const val MESSAGING_ID = "messaging_id"

/** The conversation screen's channel, as [conversationScreenIntent] gave it. */
fun Intent.asConversationScreenParams(): String? = getStringExtra(MESSAGING_ID)

/** The intent that opens the conversation screen of the channel [messagingId]. */
fun conversationScreenIntent(context: Context, messagingId: String): Intent =
    Intent(context, ConversationComposeActivity::class.java).putExtra(MESSAGING_ID, messagingId)
