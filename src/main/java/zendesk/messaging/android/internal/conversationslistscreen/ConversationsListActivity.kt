/*
 * Shows the conversations list screen. In onCreate it inflates the layout, then inside a coroutine
 * it reads credentials from the intent, gets the messaging instance, injects the fields and builds
 * the view model. If any of these steps fails, it logs an error and finishes. Once the view model
 * exists, each return to STARTED pushes the theme, marks the screen visible and starts two
 * collectors. One collector handles effects such as navigation, closing and the permission
 * request; the other renders state with callbacks that send events back to the view model.
 */
package zendesk.messaging.android.internal.conversationslistscreen

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import conversation.ConversationActivityIntentBuilder
import conversationslist.ConversationsListScreenViewModelFactory
import conversationslist.conversationActivityFlags
import conversationslist.getCredentialsExtra
import core.Credentials
import core.SdkClient
import core.SdkResult
import javax.inject.Inject
import kotlinx.coroutines.launch
import messaging.DefaultMessaging
import messaging.MessagingScreen
import messaging.VisibleScreenTracker
import permissions.RuntimePermission
import resources.R as MessagingR
import settings.MessagingSettings
import settings.UserColors
import style.UserStyle
import ui.Renderer
import util.messagingInstance
import util.messagingTheme
import zendesk.logger.Logger

internal class ConversationsListActivity : AppCompatActivity() {

    @Inject
    lateinit var conversationsListScreenViewModelFactory: ConversationsListScreenViewModelFactory

    @Inject
    @DefaultUserStyle
    lateinit var userStyle: UserStyle

    @Inject
    @LightTheme
    lateinit var userLightColors: UserColors

    @Inject
    @DarkTheme
    lateinit var userDarkColors: UserColors

    @Inject
    lateinit var messagingSettings: MessagingSettings

    /**
     * Created as a field initializer, so it exists before onCreate runs.
     */
    private val permissionManager: RuntimePermission = RuntimePermission(this)

    /**
     * Assigned only when setupConversationsListScreenViewModel succeeds and left unset on every
     * failure path, which the isInitialized check in onCreate relies on.
     */
    private lateinit var conversationsListScreenViewModel: ConversationsListScreenViewModel
    private lateinit var conversationListScreen: Renderer<ConversationsListScreenRendering>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(MessagingR.layout.activity_conversations_list)

        conversationListScreen = findViewById(MessagingR.id.conversations_list_screen)

        // Setup suspends while it fetches the messaging instance, so it runs in lifecycleScope
        // instead of inline in onCreate.
        lifecycleScope.launch {
            setupConversationsListScreenViewModel()
            // On failure, finish has already been requested but the view model is unset, so this
            // return keeps the block from reading the lateinit property, which would throw
            // UninitializedPropertyAccessException.
            if (!::conversationsListScreenViewModel.isInitialized) return@launch
            // The block is cancelled when the lifecycle drops below STARTED and rerun on each
            // return to it, so the theme, screen tracking and both collectors are set up again
            // every time the activity comes back.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                conversationsListScreenViewModel.setMessagingTheme(
                    messagingTheme(
                        this@ConversationsListActivity,
                        messagingSettings,
                        userLightColors,
                        userDarkColors,
                    ),
                )

                // Reset runs before screenShown so the tracker records this screen as the visible
                // one; onStop undoes it with screenHidden.
                VisibleScreenTracker.reset()
                VisibleScreenTracker.screenShown(MessagingScreen.ConversationsList)
                // Each collect suspends for as long as its flow is active, so both are launched as
                // child coroutines to run side by side; called in sequence, the second would never
                // start.
                launch { observeViewEvents() }
                launch { renderConversationsListScreen() }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        VisibleScreenTracker.screenHidden(MessagingScreen.ConversationsList)
    }

    private fun showMissingMessagingError() {
        Logger.error(TAG, "Unable to show the Conversations list screen without a Messaging instance.")
        finish()
    }

    /**
     * The POST_NOTIFICATIONS runtime permission exists only from API 33 (TIRAMISU), so older
     * versions get an empty list and no request is made.
     */
    private fun getNotificationPermissionList(): List<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            listOf(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            emptyList()
        }

    private suspend fun observeViewEvents() {
        conversationsListScreenViewModel.conversationsListEffects().collect { conversationsListEffect ->
            when (conversationsListEffect) {
                is ConversationsListEffect.CloseScreen -> finish()
                is ConversationsListEffect.OpenDefaultConversation -> openConversationScreen()
                is ConversationsListEffect.RequestNotificationPermission -> ensureNotificationPermission()
                is ConversationsListEffect.OpenConversation -> openConversationScreen(conversationsListEffect.conversationId)
            }
        }
    }

    /**
     * A null conversationId, as sent for OpenDefaultConversation, goes to the intent builder
     * unchanged; credentials are parsed from the intent again, and if parsing yields null the
     * screen logs and finishes.
     */
    private fun openConversationScreen(conversationId: String? = null) {
        Logger.info("DefaultMessaging", "Showing the Conversation Screen")
        Credentials.fromString(getCredentialsExtra(intent))?.let { credentials ->
            startActivity(
                ConversationActivityIntentBuilder(this@ConversationsListActivity, credentials, conversationId)
                    .withFlags(conversationActivityFlags())
                    .build(),
            )
        } ?: showMissingMessagingError()
    }

    private suspend fun renderConversationsListScreen() {
        // Every emitted state is copied into a rebuilt rendering, and all callbacks are attached
        // again on each emission.
        conversationsListScreenViewModel.conversationsListScreenState().collect { conversationListScreenState ->
            conversationListScreen.render { rendering ->
                rendering
                    .toBuilder()
                    .state { state -> conversationListScreenState.copy() }
                    .onBackButtonClicked { finish() }
                    .onStartConversationClicked { conversationsListScreenViewModel.dispatchEvent(ConversationsListEvent.StartConversation) }
                    .onConversationClicked { conversation -> openConversationScreen(conversation.id) }
                    .onRefresh { conversationsListScreenViewModel.dispatchEvent(ConversationsListEvent.Refresh) }
                    .onRetryLoadMoreClicked {
                        // RetryLoadMore is dispatched before LoadMoreConversations, so the retry
                        // is handled first and the load follows.
                        conversationsListScreenViewModel.dispatchEvent(ConversationsListEvent.RetryLoadMore)
                        conversationsListScreenViewModel.dispatchEvent(ConversationsListEvent.LoadMoreConversations)
                    }
                    .onLoadMoreConversations { conversationsListScreenViewModel.dispatchEvent(ConversationsListEvent.LoadMoreConversations) }
                    .onRetryConnectionClicked { conversationsListScreenViewModel.dispatchEvent(ConversationsListEvent.RetryConnection) }
                    .build()
            }
        }
    }

    /**
     * Only on API 33 and above does this request the permission; from the results it takes the
     * entry matching the single requested name and calls onNotificationPermissionResult when that
     * name is POST_NOTIFICATIONS.
     */
    private suspend fun ensureNotificationPermission() {
        if (getNotificationPermissionList().isNotEmpty()) {
            permissionManager
                .requestPermissions(getNotificationPermissionList())
                .collect { permissions ->
                    permissions
                        .firstOrNull {
                            it.permissionName == getNotificationPermissionList().first()
                        }?.let {
                            if (it.permissionName == Manifest.permission.POST_NOTIFICATIONS) {
                                permissionManager.onNotificationPermissionResult()
                            }
                        }
                }
        }
    }

    /**
     * Three outcomes end in showMissingMessagingError with the view model left unset: credentials
     * that parse to null, an SdkResult.Failure, or an instance that is not DefaultMessaging.
     */
    private suspend fun setupConversationsListScreenViewModel() {
        val configurationId = getCredentialsExtra(intent)
        val credentials = Credentials.fromString(configurationId)
        if (credentials == null) {
            showMissingMessagingError()
        } else {
            when (val result = SdkClient.messagingInstance(this, credentials)) {
                is SdkResult.Failure -> showMissingMessagingError()

                is SdkResult.Success -> {
                    val messagingInstance = result.value
                    if (messagingInstance !is DefaultMessaging) {
                        showMissingMessagingError()
                        return
                    }
                    // Injection must come before the next line, because the factory passed to
                    // ViewModelProvider is an injected lateinit field.
                    messagingInstance.messagingComponent().conversationsListActivityComponent().create(this).inject(this)
                    // ViewModelProvider keys the instance by class within this activity's store,
                    // so a configuration change gets back the same view model.
                    conversationsListScreenViewModel = ViewModelProvider(this, conversationsListScreenViewModelFactory)[ConversationsListScreenViewModel::class.java]
                }
            }
        }
    }

    private companion object {
        private const val TAG = "ConversationsListActivity"
    }
}
