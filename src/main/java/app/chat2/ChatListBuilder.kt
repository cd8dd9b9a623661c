/*
 * Fills a LazyColumn with one row per message. When showFooter is set, a trailing error footer
 * follows. Each row builds a fresh ChatItemContent from the same list, theme, interaction source
 * and callbacks.
 */
package app.chat2

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.LazyListScope
import app.aichat.AiChatMessage
import theme.AppTheme

// Stateless LazyColumn content builder for chat messages and optional footer
class ChatListBuilder(
    private val messages: List<AiChatMessage>,
    private val showFooter: Boolean,
    private val theme: AppTheme,
    private val focus: MutableInteractionSource,
    private val onMessageLongClick: (String) -> Unit,
    private val onMessageClick: () -> Unit,
    private val onFooterClick: () -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) = with(lazyListScope) {
        // Keys resolve to message.id, so ids must be unique within the list. Every row gets the
        // same content type, so any row's layout can be reused for another.
        items(
            count = messages.size,
            key = ItemKeyLookup(ItemKeyProvider, messages),
            contentType = ItemTypeLookup(messages)
        ) { index ->
            ChatItemContent(messages, theme, focus, onMessageLongClick, onMessageClick).apply { item(index) }
        }
        if (showFooter) {
            // The footer item has no key and always comes after the last message.
            item { ChatItemFooter(theme, onFooterClick).apply { item() } }
        }
    }
}
