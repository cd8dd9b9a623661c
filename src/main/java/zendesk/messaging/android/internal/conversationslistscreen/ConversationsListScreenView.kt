/*
 * Renders the conversations list screen from one ConversationsListScreenState held by this view.
 * Each call to render replaces that state with the result of the caller's update function. It then
 * passes a renderer lambda to every child view; each lambda rebuilds that child's rendering from
 * the newly stored state. Last, it sets which of the loading indicator, retry error view and
 * create button are shown, based on the screen status. Layout inflation must run before the view
 * lookups, and the first render runs only after all lookups are done.
 */
package zendesk.messaging.android.internal.conversationslistscreen

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import bottomsheet.BottomSheetRendering
import bottomsheet.ConversationsBottomSheet
import button.NewConversationButtonRendering
import connection.ConnectionStatus
import conversationheader.ConversationHeaderRendering
import conversationslist.ConversationsListRendering
import loadingindicator.LoadingIndicatorState
import messaging.R as MessagingR
import rendering.RenderingView
import retryerror.RetryErrorRendering
import status.ConversationsStatus
import status.EntryPointStatus
import zendesk.logger.Logger
import zendesk.messaging.android.internal.conversationslistscreen.list.ConversationsListView
import zendesk.ui.android.common.button.ButtonView
import zendesk.ui.android.common.connectionbanner.ConnectionBannerRendering
import zendesk.ui.android.common.connectionbanner.ConnectionBannerState
import zendesk.ui.android.common.connectionbanner.ConnectionBannerView
import zendesk.ui.android.common.retryerror.RetryErrorView
import zendesk.ui.android.conversation.header.ConversationHeaderView
import zendesk.ui.android.conversations.LoadingIndicatorView

internal class ConversationsListScreenView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
    RenderingView<ConversationsListScreenState> {

    /**
     * Every renderer lambda reads this field when a child view invokes it, not when the lambda is
     * created, so render must assign the new state before passing the lambdas on.
     */
    private var state = ConversationsListScreenState()

    private val conversationHeaderRenderer: (ConversationHeaderRendering) -> ConversationHeaderRendering = { conversationHeaderRendering ->
        conversationHeaderRendering
            .toBuilder()
            .updateState {
                // Copies the title, avatar visibility, avatar Uri and theme colors into the
                // header, then applies the header style kept on the state.
                it.update(
                    title = state.screen.title,
                    isImageVisible = state.screen.showAvatar,
                    imageUri = Uri.parse(state.screen.avatarUrl),
                    backgroundColor = state.screen.theme.accentColor,
                    primaryTextColor = state.screen.theme.textColor,
                    dividerColor = state.screen.theme.dividerColor,
                    secondaryTextColor = state.screen.theme.dividerColor
                )
            }
            .withStyle(state.headerStyle)
            .build()
    }

    /**
     * The indicator state is marked active only while the screen status is LOADING, and it is
     * tinted with the theme accent color.
     */
    private val loadingRenderer: (LoadingIndicatorState) -> LoadingIndicatorState = { loadingRendering ->
        val status = state.screen.status
        loadingRendering.toBuilder()
            .updateState { it.update(status == ConversationsStatus.LOADING, state.screen.theme.accentColor) }
            .build()
    }

    /**
     * List, connection and entry point statuses come from top-level fields of the state, while
     * conversations and theme come from state.screen.
     */
    private val listRenderer: (ConversationsListRendering) -> ConversationsListRendering = { listRendering ->
        listRendering.toBuilder()
            .listStatus(state.listStatus)
            .connectionStatus(state.listConnectionStatus)
            .entryPointStatus(state.listEntryStatus)
            .updateState { listState -> listState.copy(conversations = state.screen.conversations, theme = state.screen.theme) }
            .build()
    }

    /**
     * The second argument is true only while the entry point status is LOADING; the button
     * background color is passed for two of the color slots.
     */
    private val newConversationButtonRenderer: (NewConversationButtonRendering) -> NewConversationButtonRendering = {
        it.toBuilder()
            .updateState { newConversationButtonState ->
                newConversationButtonState.copy(
                    context.getString(MessagingR.string.zma_new_conversation_button),
                    state.screen.entryPointStatus == EntryPointStatus.LOADING,
                    state.screen.theme.buttonTextColor,
                    state.screen.theme.buttonBackgroundColor,
                    state.screen.theme.buttonBackgroundColor
                )
            }
            .onClick { state.onNewConversationClick() }
            .build()
    }

    /**
     * Lazy, but the render call in the second init block reads it, so the sheet is built while
     * this view is being constructed.
     */
    private val createConversationFailedBottomSheet: ConversationsBottomSheet by lazy {
        ConversationsBottomSheet(context)
    }

    private val bottomSheetRenderer: (BottomSheetRendering) -> BottomSheetRendering = {
        it.toBuilder()
            .onDismiss {
                // The sheet is dismissed before the confirm callback runs, so the callback sees it
                // already closed.
                createConversationFailedBottomSheet.dismiss()
                state.onBottomSheetConfirm()
            }
            .updateState {
                // The sheet is flagged to show only while the entry point status is FAILED; for
                // every other status shouldShow is false.
                it.copy(
                    title = context.getString(MessagingR.string.zma_conversation_error_alert),
                    message = context.getString(MessagingR.string.zma_conversation_error_message),
                    shouldShow = state.screen.entryPointStatus == EntryPointStatus.FAILED,
                    positiveButton = state.screen.theme.sheetAccentColor,
                    primaryTextColor = state.screen.theme.sheetTextColor,
                    secondaryTextColor = state.screen.theme.sheetTextColor
                )
            }
            .build()
    }

    /**
     * The label and secondary text are read from string resources on each render; taps go to the
     * state's retry callback.
     */
    private val retryErrorRenderer: (RetryErrorRendering) -> RetryErrorRendering = { retryErrorRendering ->
        val retryErrorText = context.getString(MessagingR.string.zma_tap_to_retry_message_label)
        retryErrorRendering.toBuilder()
            .updateState {
                it.update(
                    label = retryErrorText,
                    primaryTextColor = state.screen.theme.textColor,
                    secondaryText = context.getString(MessagingR.string.zma_retry_error_message),
                    secondaryTextColor = state.screen.theme.textColor
                )
            }
            .onClick { state.onRetryClick() }
            .build()
    }

    private val connectionBannerRenderer: (ConnectionBannerRendering) -> ConnectionBannerRendering = { connectionBannerRendering ->
        connectionBannerRendering.toBuilder()
            .shouldAnnounce(false)
            .updateState { bannerState ->
                val type = when (state.screen.connectionStatus) {
                    ConnectionStatus.DISCONNECTED -> ConnectionBannerState.Type.Disconnected
                    ConnectionStatus.CONNECTING_REALTIME -> ConnectionBannerState.Type.Connecting
                    ConnectionStatus.CONNECTED_REALTIME -> ConnectionBannerState.Type.Connected
                    else -> ConnectionBannerState.Type.Hidden
                }
                bannerState.update(
                    type = type,
                    backgroundColor = state.screen.theme.backgroundColor,
                    textColor = state.screen.theme.textColor,
                    iconColor = state.screen.theme.iconColor
                )
            }
            .build()
    }

    init {
        // This inflate must come before the findViewById property initializers below, because
        // Kotlin runs initializers and init blocks in declaration order. If the lookups ran first
        // they would get null, and assigning null to these non-null properties would throw.
        inflate(context, MessagingR.layout.zma_conversations_list_screen, this)
    }

    private val conversationHeaderView: ConversationHeaderView =
        findViewById(MessagingR.id.zma_conversations_list_header_view)
    private val loadingIndicatorView: LoadingIndicatorView =
        findViewById(MessagingR.id.zma_loading_indicator_view)
    private val conversationsListView: ConversationsListView =
        findViewById(MessagingR.id.zma_conversations_list_view)
    private val createConversationButton: ButtonView =
        findViewById(MessagingR.id.zma_create_conversation_button)
    private val retryErrorView: RetryErrorView =
        findViewById(MessagingR.id.zma_retry_error_view)
    private val connectionBannerView: ConnectionBannerView =
        findViewById(MessagingR.id.zma_conversations_list_connection_banner)

    init {
        // An identity update pushes the default state into every child, so the screen is drawn
        // before the first outside render call.
        render { it }
    }

    /**
     * Children are rendered in a fixed order, and only after that are visibilities set. So
     * visibility always matches the state that the children were just given.
     */
    override fun render(
        renderingUpdate: (ConversationsListScreenState) -> ConversationsListScreenState
    ) {
        state = renderingUpdate(state)
        Logger.e(LOG_TAG, "Updating the Conversations List Screen with ${state.screen}")
        setBackgroundColor(state.screen.theme.backgroundColor)
        conversationHeaderView.render(conversationHeaderRenderer)
        loadingIndicatorView.render(loadingRenderer)
        conversationsListView.render(listRenderer)
        connectionBannerView.render(connectionBannerRenderer)
        createConversationFailedBottomSheet.render(bottomSheetRenderer)
        retryErrorView.render(retryErrorRenderer)
        createConversationButton.render(newConversationButtonRenderer)
        // A failed status falls back to the list when conversations are already present. For
        // example, FAILED_CONVERSATIONS with three conversations calls showConversations, while
        // the same status with an empty list calls showRetryError. Both failure statuses follow
        // this same rule.
        when (state.screen.status) {
            ConversationsStatus.SUCCESS -> showConversations()
            ConversationsStatus.LOADING -> showLoading()
            ConversationsStatus.FAILED_ENTRY_POINT -> if (state.screen.conversations.isEmpty()) {
                showRetryError()
            } else showConversations()
            ConversationsStatus.FAILED_CONVERSATIONS -> if (state.screen.conversations.isEmpty()) {
                showRetryError()
            } else showConversations()
        }
    }

    /**
     * Each show helper sets all three toggled views, so the result never depends on which helper
     * ran before. The conversations list view itself is never hidden here.
     */
    private fun showRetryError() {
        loadingIndicatorView.isVisible = false
        retryErrorView.isVisible = true
        createConversationButton.isVisible = false
    }

    private fun showConversations() {
        retryErrorView.isVisible = false
        loadingIndicatorView.isVisible = false
        // After loading or an error is cleared, the create button appears only when the screen
        // allows a conversation to be created.
        createConversationButton.isVisible = state.screen.canCreateConversation
    }

    /**
     * While loading, both the retry error view and the create button are hidden.
     */
    private fun showLoading() {
        loadingIndicatorView.isVisible = true
        retryErrorView.isVisible = false
        createConversationButton.isVisible = false
    }

    private companion object {
        private const val LOG_TAG = "ConversationsListScreenView"
    }
}
