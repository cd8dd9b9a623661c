package app.chat2

import androidx.compose.foundation.lazy.LazyListState
import app.aichat.AiChatMessage
import kotlinx.coroutines.CoroutineScope

// Coroutine action to scroll to the end of the last item
class ScrollToLastItem(private val state: LazyListState, private val messages: List<AiChatMessage>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The list clamps Int.MAX_VALUE to the furthest reachable offset, so the view ends at the
        // last item's bottom.
        state.scrollToItem(messages.lastIndex, scrollOffset = Int.MAX_VALUE)
    }
}
