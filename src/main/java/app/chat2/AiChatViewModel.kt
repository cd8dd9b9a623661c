/*
 * Drives an AI chat screen by holding the message list, input text, typing indicator, retry and
 * error-modal flags, model choices and shield subscription state as Compose state that the UI
 * reads through getters. Outgoing text goes through sendMessage, which appends the user message
 * and an assistant placeholder and then hands the text to the chat gateway. Replies come back
 * through the gateway's chat-state flow into ChatEventCollector, which merges streamed chunks or
 * replaces the placeholder. History pages arrive through loadHistory, and deleteChat resets the
 * screen to the welcome page. The collectors started in init must be running for replies, model
 * lists and subscription state to reach the UI, and many user actions also log an analytics event
 * to the AMPLITUDE provider.
 */
package app.chat2

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope
import app.aichat.AiChatMessage
import app.aichat.AiModelDomain
import app.aichat.ChatState
import analytics.AnalyticsApi
import analytics.AnalyticsProvider as AnalyticsService
import app.base.BaseViewModel
import app.dialog.DialogState
import app.dialog.DialogType
import app.user2.UserGateway
import com.user.api.UserV2 as UserState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import logger.AnalyticsLogger
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.error.AutoConnectRequest as EmptyParams
import app.error.onSuccessOrFailure
import account2.AiChatGateway
import account2.DeleteOperation
import account2.MessageHistoryOperation
import subscription.SubscriptionV3
import app.res.DrawableIds
import shield.ShieldSubscriptionGateway
import shieldstate.LoadingShieldState as ShieldSubscriptionState
import shield.interactor.GetShieldSubscriptionStateInteractor
import app.support.ZendeskProvider

/**
 * All state below belongs to this instance and lives as long as viewModelScope, so collectors,
 * history loads and sends are cancelled when the view model is cleared.
 */
class AiChatViewModel(
    private val aiChatGateway: AiChatGateway,
    private val loadMessagesRemoteInteractor: MessageHistoryOperation,
    private val deleteChatInteractor: DeleteOperation,
    private val zendeskProvider: ZendeskProvider,
    private val shieldSubscriptionGateway: ShieldSubscriptionGateway,
    private val getShieldSubscriptionStateInteractor: GetShieldSubscriptionStateInteractor,
    private val userGateway: UserGateway,
) : BaseViewModel() {

    /**
     * Set by setInputText and cleared by sendMessage after each send that gets past the blank
     * check.
     */
    private val inputState = mutableStateOf("")
    /**
     * Conversation in display order. It can hold entries with repeated ids, so getUniqueMessages
     * keeps only the first entry for each id.
     */
    private val messagesState: SnapshotStateList<AiChatMessage> =
        mutableStateListOf()
    private val textRequestedState = mutableStateOf(false)
    private val textExpandedState = mutableStateOf(false)
    private val typingIndicatorState = mutableStateOf(false)
    private val retryVisibleState = mutableStateOf(false)
    /**
     * Exposed as writable through getErrorModalState. It is set when a history load or delete
     * fails, and cleared on success, on contacting support and on dismissing the dialog.
     */
    private val isErrorModalShown = mutableStateOf(false)
    /**
     * Text of the most recent typed send, which sendTypingMessage sends again. A retry before any
     * typed send finds this blank, and sendMessage returns without sending.
     */
    private var lastMessage = ""
    private val welcomePageShownState = mutableStateOf(false)
    /**
     * Prompt selection as (open, id). It starts closed with an empty id and is written only by
     * setPromptSelection.
     */
    private val _promptState = mutableStateOf(Pair(false, ""))
    /**
     * Null until the shield interactor first succeeds. A failure keeps the last value.
     */
    private val shieldSubscriptionState = mutableStateOf<ShieldSubscriptionState?>(null)
    /**
     * Null until the gateway emits a non-null selected model.
     */
    private val _selectedModel = mutableStateOf<AiModelPresentation?>(null)
    private val _modelList = mutableStateListOf<AiModelPresentation>()
    /**
     * Holds the latest ReceivedMessage. It starts Idle, and null, Idle and error emissions never
     * overwrite it.
     */
    private val chatState = mutableStateOf<ChatState>(ChatState.Idle)

    /**
     * Counter for user message ids ("0", "1", ...). It rises by one per send and starts again at 0
     * with each new instance.
     */
    private var index = 0
    /**
     * Set after the first successful history load, after which loadHistory ignores reset requests.
     */
    private var isHistoryLoaded = false

    /**
     * The four collectors run as sibling child coroutines, so one that is suspended does not hold
     * up the others.
     */
    init {
        viewModelScope.launch {
            // Plain collect handles each emission fully before taking the next one, so streamed
            // chunks are applied one at a time in arrival order.
            launch { aiChatGateway.chatStates().collect(ChatEventCollector()) }
            launch {
                // collectLatest cancels an interactor call that is still awaiting when a newer
                // subscription arrives, so only the newest subscription's state gets written.
                shieldSubscriptionGateway.observeShieldSubscription().collectLatest { subscription ->
                    val result = getShieldSubscriptionStateInteractor
                        .execute(GetShieldSubscriptionStateInteractor.ShieldAction(subscription))
                        .await()
                    // Only the success branch is given, so a failure leaves
                    // shieldSubscriptionState unchanged.
                    result.onSuccessOrFailure(
                        success = { response ->
                            shieldSubscriptionState.value = (response as GetShieldSubscriptionStateInteractor.ShieldResult).state
                        }
                    )
                }
            }
            // Null selections are skipped, so the last non-null model stays selected.
            launch {
                aiChatGateway.selectedItemFlow().collectLatest { model ->
                    if (model == null) return@collectLatest
                    _selectedModel.value = createMessageUi(model, modelNameResource(model.id))
                }
            }
            // An empty list is skipped and the previous models stay. A non-empty list replaces
            // them all.
            launch {
                aiChatGateway.models().collectLatest { models ->
                    if (models.isEmpty()) return@collectLatest
                    _modelList.clear()
                    _modelList.addAll(models.map { modelDomain ->
                        createMessageUi(modelDomain, modelNameResource(modelDomain.id))
                    })
                }
            }
        }
    }

    // Internal class for collecting chat events
    private inner class ChatEventCollector : FlowCollector<ChatState?> {
        override suspend fun emit(value: ChatState?) {
            when (value) {
                null, is ChatState.Idle -> {}
                is ChatState.ReceivedMessage -> {
                    chatState.value = value
                    val receivedMessage = value.messages
                    // A message that is null or has an empty id is not added, but chatState and
                    // the typing flag are still updated.
                    if (receivedMessage != null && receivedMessage.id.isNotEmpty()) {
                        // A reply whose id is already in the list is a further chunk of that
                        // reply. A new id takes the place of the last entry, which during a
                        // pending send is the placeholder that sendMessage added.
                        val existingMessage = messagesState.find { it.id == receivedMessage.id }
                        if (existingMessage != null) {
                            // Merge with existing message
                            val index = messagesState.indexOf(existingMessage)
                            // The chunk's text is appended to the first entry with that id, e.g.
                            // "Hel" then "lo" gives "Hello". The entry's other fields stay as they
                            // were first received.
                            messagesState[index] =
                                messagesState[index].copy(message = existingMessage.message + receivedMessage.message)
                        } else {
                            // Replace the last message, or add the first one
                            if (messagesState.isNotEmpty()) {
                                messagesState[messagesState.lastIndex] = receivedMessage
                            } else {
                                // When the list is empty, the reply becomes its first entry.
                                messagesState.add(receivedMessage)
                            }
                        }
                    }
                    // Update typing indicator
                    viewModelScope.launch {
                        // The typing flag is written 100 ms later in its own coroutine, so emit
                        // returns at once. An open stream leaves the indicator on, and a closed
                        // one turns it off.
                        delay(100)
                        typingIndicatorState.value = !value.closed
                    }
                }
                is ChatState.ErrorState -> {
                    // Handle error state
                    setRetryVisible(true)
                    logConversationError(value.errorMessage)
                    // Remove loading message
                    val loadingMessage = messagesState.firstOrNull { it.id == LOADING_MESSAGE_ID }
                    if (loadingMessage != null) {
                        try {
                            messagesState.remove(loadingMessage)
                        } catch (e: Exception) {
                        }
                    }
                    // Update typing indicator
                    viewModelScope.launch {
                        // Same delayed update as for replies, driven by the error state's own
                        // closed flag.
                        delay(100)
                        typingIndicatorState.value = !value.closed
                    }
                }
            }
        }
    }

    /**
     * The failure reason goes into the event's "reason" parameter.
     */
    private fun logErrorModalFor(reason: String) {
        analytics().tracker.log(
            LOG_ERROR_MODAL_SHOWN,
            mapOf("reason" to reason),
            arrayOf(AnalyticsService.AMPLITUDE)
        )
    }

    fun logCopyTextClicked() {
        analytics().tracker.log(LOG_AI_CHAT_COPY_TEXT_CLICKED, arrayOf(AnalyticsService.AMPLITUDE))
    }

    fun logCopyPopup() {
        analytics().tracker.log(LOG_AI_CHAT_COPY_POPUP_SHOWN, arrayOf(AnalyticsService.AMPLITUDE))
    }

    fun logSelectTextPopup() {
        analytics().tracker.log(LOG_AI_CHAT_SELECT_TEXT_CLICKED, arrayOf(AnalyticsService.AMPLITUDE))
    }

    /**
     * Only model ids 1, 2 and 3 log an event. Any other id yields null, which fails the
     * isNullOrEmpty check, so nothing is sent.
     */
    private fun logModelSelectedFor(id: Long) {
        val eventName = when (id) {
            DEFAULT_CHAT_MODEL_ID -> LOG_AI_CHAT_MODEL_35
            GPT_4_CHAT_MODEL_ID -> LOG_AI_CHAT_MODEL_4
            GPT_4O_CHAT_MODEL_ID -> LOG_AI_CHAT_MODEL_4O
            else -> null
        }
        if (!eventName.isNullOrEmpty()) {
            analytics().tracker.log(eventName, arrayOf(AnalyticsService.AMPLITUDE))
        }
    }

    /**
     * Copies id, title and default flag from the domain model. The icon is chosen by the caller.
     */
    private fun createMessageUi(
        item: AiModelDomain,
        icon: Int
    ): AiModelPresentation {
        return AiModelPresentation(
            id = item.id,
            name = item.title,
            iconId = icon,
            default = item.default,
        )
    }

    /**
     * Returns a DrawableIds icon: ids 1, 2 and 3 each get their own icon, and any other id gets
     * the default one.
     */
    private fun modelNameResource(id: Long): Int {
        return when (id) {
            DEFAULT_CHAT_MODEL_ID -> DrawableIds.IC_AI_MODEL_35
            GPT_4_CHAT_MODEL_ID -> DrawableIds.IC_AI_MODEL_4
            GPT_4O_CHAT_MODEL_ID -> DrawableIds.IC_AI_MODEL_4O
            else -> DrawableIds.IC_AI_MODEL_DEFAULT
        }
    }

    /**
     * Runs on IO and switches to Main for every state write. With reset the fetched page is
     * appended at the end, otherwise it is inserted at the top.
     */
    private fun loadHistoryRemote(reset: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            // The first value of attemptsFlow is taken as the number of pages already loaded.
            val pagesCount = aiChatGateway.attemptsFlow().first()
            // Every loaded page holds 20 messages
            if (pagesCount * 20 > messagesState.size && !reset) {
                return@launch
            }
            withContext(Dispatchers.Main) {
                showProgress()
            }
            val result = loadMessagesRemoteInteractor
                .execute(MessageHistoryOperation.Request(reset), coroutineContext)
                .await()
            withContext(Dispatchers.Main) { result.onSuccessOrFailure(
                success = { response ->
                    hideProgress()
                    isHistoryLoaded = true
                    isErrorModalShown.value = false
                    if (response.messageHistory.messages.isEmpty() && messagesState.isEmpty()) {
                        welcomePageShownState.value = true
                        logWelcomePageShown()
                    } else {
                        if (reset) {
                            messagesState.addAll(response.messageHistory.messages)
                        } else {
                            // Inserting at index 0 places older messages above the ones already
                            // shown.
                            messagesState.addAll(0, response.messageHistory.messages)
                        }
                    }
                },
                failure = { errors ->
                    hideProgress()
                    val error = errors.firstOrNull()
                    logErrorModalFor(error?.message ?: "Load History Error")
                    isErrorModalShown.value = true
                }
            ) }
        }
    }

    /**
     * The positive action opens support. Dismissing clears the modal and sets closeState so the
     * screen goes back.
     */
    fun showErrorDialog(activity: Activity) {
        showDialog(
            dialog = DialogState(
                show = true,
                dialogType = DialogType.SMTH_WENT_WRONG_CHAT,
                onPositiveAction = { onContactSupport(activity) },
                onDismissAction = { onDismissErrorDialog() }
            )
        )
    }

    /**
     * Clears the modal flag, then opens support for the given activity.
     */
    private fun onContactSupport(activity: Activity) {
        isErrorModalShown.value = false
        zendeskProvider.open(activity)
    }

    /** Set once the chat is to close; the screen then goes back. */
    val closeState = mutableStateOf(false)

    private fun navigateBack() {
        closeState.value = true
    }

    /** The analytics entry point under the names this view model calls. */
    private fun analytics() = themeRepository
    /**
     * Adapters that let the calls here read as tracker.log(...). The form without params maps to
     * logEvent, and the one with params maps to logEventWithValues.
     */
    private val AnalyticsApi.tracker get() = tracker()
    private fun AnalyticsLogger.log(name: String, providers: Array<AnalyticsService>) = logEvent(name, providers)
    private fun AnalyticsLogger.log(name: String, params: Map<String, Any>, providers: Array<AnalyticsService>) =
        logEventWithValues(name, params, providers)

    private fun onDismissErrorDialog() {
        isErrorModalShown.value = false
        navigateBack()
    }

    /**
     * Every placeholder gets the same loading id, which is how the error path finds it. If several
     * are present, getUniqueMessages shows only the first.
     */
    private fun createAssistantMessage(typingMessageString: String): AiChatMessage {
        return AiChatMessage(
            id = GPT_TYPING_MESSAGE_ID,
            message = typingMessageString,
            sender = ROLE_ASSISTANT,
            sentTime = System.currentTimeMillis().toString()
        )
    }

    private fun setRetryVisible(isVisible: Boolean) {
        retryVisibleState.value = isVisible
    }

    fun getSelectedModel(): State<AiModelPresentation?> = _selectedModel

    /**
     * Retry path: hides the retry button and sends lastMessage again with typingMessageString as
     * the placeholder text. No new user bubble is added.
     */
    fun sendTypingMessage(typingMessageString: String) {
        setRetryVisible(false)
        sendMessage(true, typingMessageString)
    }

    /**
     * _selectedModel is written only by the selectedItemFlow collector, so the UI shows the new
     * choice only once the gateway emits the saved model back.
     */
    fun selectModel(model: AiModelPresentation) {
        viewModelScope.launch {
            logModelSelectedFor(model.id)
            aiChatGateway.saveSelected(
                model = AiModelDomain(
                    model.id,
                    model.name,
                    model.default
                )
            )
        }
    }

    private fun logWelcomePageShown() {
        analytics().tracker.log(LOG_AI_CHAT_WELCOME_PAGE_SHOWN, arrayOf(AnalyticsService.AMPLITUDE))
    }

    fun setInputText(query: String) {
        inputState.value = query
    }

    fun getWelcomeShown(): State<Boolean> = welcomePageShownState

    fun sendMessage(
        isTypingMessage: Boolean,
        typingMessageString: String
    ) {
        // Retry is hidden even when the send below turns out to be blank.
        if (retryVisibleState.value) {
            // Hide the retry state before sending again
            setRetryVisible(false)
        }

        // With isTypingMessage true, lastMessage is sent again. Otherwise the current input text
        // is sent.
        val message = if (isTypingMessage) lastMessage else inputState.value
        if (message.trim().isEmpty()) return;
        welcomePageShownState.value = false
        viewModelScope.launch {
            // The id is read from index before the increment, inside the launched coroutine.
            val userMessage = AiChatMessage(
                id = index.toString(),
                message = message,
                sender = ROLE_USER,
                sentTime = System.currentTimeMillis().toString()
            )

            index++
            typingIndicatorState.value = true
            // A resend adds no second user bubble, only the placeholder.
            if (!isTypingMessage) {
                messagesState.add(userMessage)
            }
            val botMessage = createAssistantMessage(typingMessageString)
            // The first reply chunk replaces this placeholder, and the error path removes it.
            messagesState.add(botMessage)

            // Only typed sends update lastMessage, with the text being sent. The input is cleared
            // for both kinds of send before the request is made.
            if (!isTypingMessage) {
                if (message.isNotEmpty()) {
                    lastMessage = message
                }
            }
            inputState.value = ""
            // The reply is not returned here. It arrives through chatStates into
            // ChatEventCollector.
            aiChatGateway.sendMessage(message)
        }
    }

    private fun logTextRequestClicked() {
        analytics().tracker.log(LOG_AI_CHAT_TEXT_REQUEST_CLICKED, arrayOf(AnalyticsService.AMPLITUDE))
    }

    // Input and UI State
    fun getInputState(): State<String> = inputState


    // Messages
    fun getUniqueMessages(): List<AiChatMessage> {
        // Returns a new list that keeps the first message for each id in list order, e.g. ids 0,
        // 1, 0 give 0, 1.
        val uniqueMessages = mutableListOf<AiChatMessage>()
        val ids = mutableSetOf<String>()

        messagesState.forEach { message ->
            if (message.id !in ids) {
                uniqueMessages.add(message)
                ids.add(message.id)
            }
        }
        return uniqueMessages
    }

    fun getTypingIndicatorState(): State<Boolean> {
        return typingIndicatorState
    }

    fun getRetryVisibleState(): State<Boolean> = retryVisibleState

    fun openZendesk(activity: Activity) {
        zendeskProvider.open(activity)
    }


    // Chat State
    fun getChatState(): State<ChatState> = chatState
    fun getTextRequestedState(): State<Boolean> = textRequestedState
    fun getTextExpandedState(): State<Boolean> = textExpandedState
    /**
     * Logs only when expanding. Collapsing just updates the state.
     */
    fun setTextExpanded(isExpanded: Boolean) {
        if (isExpanded) {
            logExpandTextClicked()
        }
        textExpandedState.value = isExpanded
    }

    // Model scheme
    fun getHistoryItems(): List<AiModelPresentation> = _modelList
    /**
     * Logs only when text is requested.
     */
    fun setTextRequested(requested: Boolean) {
        if (requested) {
            logTextRequestClicked()
        }
        textRequestedState.value = requested
    }

    private fun logConversationError(reason: String) {
        val eventParams = mapOf("reason" to reason)

        analytics().tracker.log(
            LOG_CONVERSATION_ERROR,
            eventParams,
            arrayOf(AnalyticsService.AMPLITUDE)
        )
    }

    private fun logExpandTextClicked() {
        analytics().tracker.log(LOG_EXPAND_TEXT_CLICKED, arrayOf(AnalyticsService.AMPLITUDE))
    }

    /**
     * Each call starts a new eager collection in viewModelScope, whose value stays null until the
     * gateway first emits.
     */
    fun getSubscriptionFlow(): StateFlow<SubscriptionV3?> {
        return shieldSubscriptionGateway.observeShieldSubscription()
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    }

    /**
     * Like getSubscriptionFlow: each call starts a new eager collection whose value starts at
     * null.
     */
    fun getUserState(): StateFlow<UserState?> =
        userGateway.user
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun getShieldSubscriptionState(): State<ShieldSubscriptionState?> = shieldSubscriptionState

    fun logSendRequestClicked() {
        // When no model is selected, the event carries an empty model name.
        val modelName = _selectedModel.value?.name ?: ""
        val eventParams = mapOf(PARAM_AI_CHAT_MODEL to modelName)
        analytics().tracker.log(LOG_AI_CHAT_MESSAGE_SENT, eventParams, arrayOf(AnalyticsService.AMPLITUDE))
    }

    fun getPromptState(): State<Pair<Boolean, String>> = _promptState

    fun setPromptSelection(isOpen: Boolean, id: String) {
        _promptState.value = Pair(isOpen, id)
    }

    fun loadHistory(reset: Boolean) {
        // A reset load runs until the first success, and later reset calls return at once.
        // Non-reset calls always reach loadHistoryRemote, which applies its own page check.
        if (reset && isHistoryLoaded) return
        loadHistoryRemote(reset)
    }

    fun deleteChat() {
        showProgress()
        // Progress is shown before the launch and hidden in both outcomes.
        viewModelScope.launch {
            val result = deleteChatInteractor
                .execute(EmptyParams(), coroutineContext)
                .await()
            result.onSuccessOrFailure(
                success = { response ->
                    isErrorModalShown.value = false
                    if (response.deleted) {
                        logWelcomePageShown()
                        welcomePageShownState.value = true
                        messagesState.clear()
                        setRetryVisible(false)
                    }
                    hideProgress()
                },
                failure = { errors ->
                    val reason = errors.firstOrNull()?.message
                        ?: "Delete Chat Error"
                    logErrorModalFor(reason)
                    isErrorModalShown.value = true
                    hideProgress()
                }
            )
        }
    }

    fun getErrorModalState(): MutableState<Boolean> = isErrorModalShown

    fun logDeletePopupClicked(mode: String) {
        analytics().tracker.log(LOG_DELETE_POPUP_CLICKED, mapOf("mode" to mode), arrayOf(AnalyticsService.AMPLITUDE))
    }

    fun logDeletePopupShown() {
        analytics().tracker.log(LOG_DELETE_POPUP_SHOWN, arrayOf(AnalyticsService.AMPLITUDE))
    }

    fun logManageDevicesPlacementClicked() {
        analytics().tracker.log(LOG_AI_CHAT_MANAGE_DEVICES_PLACEMENT_CLICKED, arrayOf(AnalyticsService.AMPLITUDE))
    }

    fun logPromptsSelected(id: Int, category: Int) {
        // Categories 1, 2 and 3 each map to an event. Any other category logs nothing.
        val eventName = when (category) {
            1 -> LOG_AI_CHAT_SECURITY_PROMPT
            2 -> LOG_AI_CHAT_CONTENT_PROMPT
            3 -> LOG_AI_CHAT_CASUAL_PROMPT
            else -> ""
        }
        if (eventName.isEmpty()) return
        analytics().tracker.log(eventName, mapOf("prompt_id" to id), arrayOf(AnalyticsService.AMPLITUDE))
    }

    companion object {
        private const val LOADING_MESSAGE_ID: String = "Chat Typing Id"
        /**
         * Same value as LOADING_MESSAGE_ID, so the placeholder from sendMessage is the one the
         * error path removes.
         */
        private const val GPT_TYPING_MESSAGE_ID = LOADING_MESSAGE_ID
        private const val ROLE_USER = "user"
        private const val ROLE_ASSISTANT = "assistant"
        /**
         * Model ids 1 to 3 are shared by logModelSelectedFor and modelNameResource.
         */
        private const val DEFAULT_CHAT_MODEL_ID = 1L
        private const val GPT_4_CHAT_MODEL_ID = 2L
        private const val GPT_4O_CHAT_MODEL_ID = 3L
        private const val LOG_CONVERSATION_ERROR = "conversation error"
        private const val LOG_ERROR_MODAL_SHOWN = "error modal shown"
        private const val LOG_AI_CHAT_MODEL_35 = "ai_chat_model_clicked_35"
        private const val LOG_AI_CHAT_MODEL_4 = "ai_chat_model_clicked_4"
        private const val LOG_AI_CHAT_MODEL_4O = "ai_chat_model_clicked_4o"
        private const val LOG_EXPAND_TEXT_CLICKED = "expand text ares clicked"
        private const val PARAM_AI_CHAT_MODEL = "ai_chat_model"
        private const val LOG_AI_CHAT_TEXT_REQUEST_CLICKED = "aichat text request clicked"
        private const val LOG_AI_CHAT_MESSAGE_SENT = "sent aichat request clicked"
        private const val LOG_AI_CHAT_COPY_TEXT_CLICKED = "copy text clicked"
        private const val LOG_AI_CHAT_SELECT_TEXT_CLICKED = "select text clicked"
        private const val LOG_AI_CHAT_COPY_POPUP_SHOWN = "copy popup shown"
        private const val LOG_AI_CHAT_WELCOME_PAGE_SHOWN = "aichat welcome page shown"
        private const val LOG_DELETE_POPUP_CLICKED = "delete popup clicked"
        private const val LOG_DELETE_POPUP_SHOWN = "delete popup shown"
        private const val LOG_AI_CHAT_MANAGE_DEVICES_PLACEMENT_CLICKED =
            "Manage all your devices button clicked"
        private const val LOG_AI_CHAT_SECURITY_PROMPT = "ai_chat_security_prompt"
        private const val LOG_AI_CHAT_CONTENT_PROMPT = "ai_chat_content_prompt"
        private const val LOG_AI_CHAT_CASUAL_PROMPT = "ai_chat_casual_prompt"
    }
}
