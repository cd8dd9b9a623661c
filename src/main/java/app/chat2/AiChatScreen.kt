/*
 * Splits the chat into a stateful entry and a stateless body. The entry reads the view model's
 * states and wires its actions to callbacks. The body draws only from its parameters. The entry
 * also runs its side effects: it loads history once, shows the error dialog when the modal flag
 * turns true, tells the tab navigator when the chat closes, and scrolls to the newest message when
 * the count changes.
 */
package app.chat2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.aichat.AiChatMessage
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.compose.list.ChatTopBar
import app.dialog.AppDialog
import app.navigation2.FeatureNavigator
import app.settings2.findActivity
import com.ralvidor.connect.R
import locals.LocalAppTheme
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import theme.AppTheme
import unnamed.BodyText
import unnamed.CaptionText
import unnamed.TitleText

/**
 * The AI chat's conversation: the history loaded from the chat server, the messages sent and their
 * replies as they stream in, a retry when a reply fails, and deleting the chat.
 */
@Composable
fun AiChatScreen(
    viewModel: AiChatViewModel = koinViewModel(),
    tabNavigator: FeatureNavigator = koinInject(named("bottom_navigation")),
    theme: AppTheme = LocalAppTheme.current,
) {
    // findActivity can give null, and the error-dialog effect below then does nothing.
    val activity = LocalContext.current.findActivity()
    val input by viewModel.getInputState()
    val welcome by viewModel.getWelcomeShown()
    val retry by viewModel.getRetryVisibleState()
    val errorModal by viewModel.getErrorModalState()
    val closed by viewModel.closeState
    val dialog by viewModel.dialogState.collectAsStateWithLifecycle()
    // The typing text is resolved during composition and passed to the view model on both send and
    // retry.
    val typing = stringResource(R.string.ai_chat_typing)
    // Its size keys the scroll effect below. A new message scrolls the list, while a message whose
    // text changes at the same count does not.
    val messages = viewModel.getUniqueMessages()
    val listState = rememberLazyListState()
    // Remembered so the same source survives recompositions, and shared with the list builder.
    val focus = remember { MutableInteractionSource() }
    val selectedModel by viewModel.getSelectedModel()

    // Keyed on Unit, so history loads once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadHistory(true) }
    // Reruns whenever errorModal changes, but shows the dialog only when the flag is true and an
    // activity is at hand.
    LaunchedEffect(errorModal) { if (errorModal && activity != null) viewModel.showErrorDialog(activity) }
    // canNavigate is called only once closed turns true.
    LaunchedEffect(closed) { if (closed) tabNavigator.canNavigate() }
    // Scrolls to lastIndex, so five messages give index 4. The isNotEmpty check keeps an empty
    // list from asking for index -1.
    LaunchedEffect(messages.size) { if (messages.isNotEmpty()) listState.animateScrollToItem(messages.lastIndex) }
    // Drawn on every composition from the latest collected dialog state.
    AppDialog(dialog)

    // getHistoryItems is copied into a new SnapshotStateList on each recomposition. The delete and
    // send callbacks each log first and then act. Send passes false along with the typing text.
    AiChatInternal(
        theme, messages, viewModel.getHistoryItems().toMutableStateList(), selectedModel, input, retry, welcome, listState, focus,
        newDialog = { viewModel.logDeletePopupClicked("delete"); viewModel.deleteChat() },
        retryAIRequest = { viewModel.sendTypingMessage(typing) },
        setFieldQuery = viewModel::setInputText,
        setCurrentModel = viewModel::selectModel,
        sendMessage = { viewModel.logSendRequestClicked(); viewModel.sendMessage(false, typing) },
        onMessageLongClick = { viewModel.logCopyPopup() },
    )
}

/**
 * The chat's body, drawn from the states handed in (the storybook shows it too): the model switch
 * (the title until the models are in), the welcome text, the messages with the retry footer, and
 * the input with its send action.
 */
@Composable
fun AiChatInternal(
    theme: AppTheme,
    dialogConversationHistory: List<AiChatMessage>,
    models: SnapshotStateList<AiModelPresentation>,
    currentModel: AiModelPresentation?,
    fieldQuery: String,
    showError: Boolean,
    isInit: Boolean,
    listState: LazyListState = rememberLazyListState(),
    focus: MutableInteractionSource = remember { MutableInteractionSource() },
    newDialog: () -> Unit,
    retryAIRequest: () -> Unit,
    setFieldQuery: (String) -> Unit,
    setCurrentModel: (AiModelPresentation) -> Unit,
    sendMessage: () -> Unit = {},
    onMessageLongClick: (String) -> Unit = {},
) {
    // Status-bar and IME padding keep the top row and the input clear of the system bar and the
    // keyboard.
    Column(modifier = Modifier.fillMaxSize().statusBarsPadding().imePadding().padding(horizontal = 16.dp)) {
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The model switch once the chat server's models are in.
            val selected = currentModel
            // A null model gives the plain title, which then takes the row's weight in place of
            // the switch.
            if (selected == null) TitleText(stringResource(R.string.products_chat_title), colorResource(theme.getColorTextPrimary()), modifier = Modifier.weight(1f))
            else ChatTopBar(
                theme, selectedModel = selected, models = models,
                onModelSelect = setCurrentModel, modifier = Modifier.weight(1f),
            )
            // Clickable delete text that calls newDialog directly; this body draws no
            // confirmation.
            CaptionText(
                stringResource(R.string.ai_chat_delete), colorResource(theme.getAccentColor()),
                modifier = Modifier.clickable(onClick = newDialog),
            )
        }
        // The welcome description shows only while isInit is true.
        if (isInit) BodyText(stringResource(R.string.products_chat_description), colorResource(theme.getColorTextSecondary()))
        // The messages, and after them, when a reply failed, the error with its retry.
        LazyColumn(
            state = listState, modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp),
            content = ChatListBuilder(
                dialogConversationHistory, showError, theme, focus,
                onMessageLongClick = onMessageLongClick, onMessageClick = {},
                onFooterClick = retryAIRequest,
            ),
        )
        // This row sits outside the weighted list, so it keeps its height and the list shrinks
        // when the keyboard opens.
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Fully controlled: the field shows fieldQuery and sends each edit only to
            // setFieldQuery. The text changes on screen only when the caller feeds the new value
            // back.
            TextField(
                value = fieldQuery, onValueChange = setFieldQuery, modifier = Modifier.weight(1f),
                label = { CaptionText(stringResource(R.string.ai_chat_input_hint)) },
            )
            Spacer(Modifier.width(8.dp))
            // A clickable label sends. sendMessage defaults to doing nothing.
            CaptionText(
                stringResource(R.string.ai_chat_send), colorResource(theme.getAccentColor()),
                modifier = Modifier.clickable(onClick = sendMessage).padding(8.dp),
            )
        }
    }
}
