/*
 * Adds the error block at the end of the chat list. The footer click handler is passed to
 * ShowError unchanged.
 */
package app.chat2

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.compose.list.ShowError
import theme.AppTheme
import app.theme4.Dimens

// Composable helper for the optional footer item
class ChatItemFooter(private val theme: AppTheme, private val onFooterClick: () -> Unit) {
    @Composable
    fun LazyItemScope.item() {
        // The Dimens.dp16 spacer separates the error block from the last message above it.
        Spacer(Modifier.height(Dimens.dp16))
        ShowError(theme, onFooterClick)
    }
}
