/*
 * Renders one chat row picked by index. User messages become a coloured text bubble aligned to the
 * end, and all others become an avatar, a gap and AssistantText. Both kinds share one interaction
 * source. A long press reports the message id, and a plain tap calls a handler that takes no
 * argument.
 */
package app.chat2

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import app.aichat.AiChatMessage
import app.compose.list.AssistantText
import app.compose.view.MessageBubbleShape
import theme.AppTheme
import app.theme4.Dimens
import unnamed.BodyRegularText

// Stateless composable helper for rendering a chat item (user/assistant)
class ChatItemContent(
    private val messages: List<AiChatMessage>,
    private val theme: AppTheme,
    private val focus: MutableInteractionSource,
    private val onMessageLongClick: (String) -> Unit,
    private val onMessageClick: () -> Unit
) {
    /**
     * The opt-in covers the combinedClickable calls below.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun LazyItemScope.item(index: Int) {
        // ChatListBuilder passes the same list and sets the item count to messages.size, so the
        // index stays in range.
        val message = messages[index]
        // User messages are shown as an end-aligned bubble, all others next to an avatar image
        if (message.sender == "user") {
            // The sender test is an exact, case-sensitive match on "user".
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.End,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Modifier order matters here. The background comes before the padding, so the
                // bubble colour fills the Dimens.dp16/dp22 inset, and taps on the inset still
                // count. With indication = null, no ripple is shown.
                BodyRegularText(
                    text = message.message,
                    color = colorResource(theme.bodyTextColor),
                    textAlign = TextAlign.End,
                    modifier = Modifier
                        .background(colorResource(theme.userBubbleColor), MessageBubbleShape)
                        .combinedClickable(
                            interactionSource = focus,
                            indication = null,
                            onLongClick = ItemClickAction(onMessageLongClick, message),
                            onClick = onMessageClick
                        )
                        .padding(horizontal = Dimens.dp16, vertical = Dimens.dp22)
                )
            }
        } else {
            // Alignment.Top keeps the avatar level with the top of a multi-line reply instead of
            // centring it.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Image(
                    imageVector = ImageVector.vectorResource(theme.assistantAvatar),
                    contentDescription = "",
                )
                // Padding on every side of an empty Spacer makes it twice Dimens.dp22 wide, which
                // sets the gap between the avatar and the text.
                Spacer(Modifier.padding(Dimens.dp22))
                // Here the click handling sits on the text itself with no background. The long
                // press reports message.id through ItemTapAction.
                AssistantText(
                    message.message,
                    colorResource(theme.bodyTextColor),
                    Modifier.combinedClickable(
                        interactionSource = focus,
                        indication = null,
                        onLongClick = ItemTapAction(onMessageLongClick, message),
                        onClick = onMessageClick
                    ),
                )
            }
        }
    }
}
