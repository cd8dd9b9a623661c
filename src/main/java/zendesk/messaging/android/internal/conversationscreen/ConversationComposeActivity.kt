/*
 * Hosts the Compose conversation screen. On creation it parses a config id from the launching
 * intent, gets a Messaging instance from it, injects this activity's fields through that
 * instance's conversation screen component and then obtains the view model. Only after the view
 * model is assigned does it set the Compose content, and then it keeps pushing theme colors to the
 * view model while the activity is started. A config that fails to parse, a failed client, or a
 * Messaging that is not DefaultMessaging is logged and closes the activity instead of showing
 * content.
 */
package zendesk.messaging.android.internal.conversationscreen

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import core.MessagingClient
import core.MessagingConfig
import core.MessagingResult
import implementation.DefaultMessaging
import javax.inject.Inject
import kotlinx.coroutines.launch
import screen.ConversationScreenViewModel
import screen.ConversationScreenViewModelFactory
import screen.asConversationScreenParams
import settings.MessagingSettings
import settings.UserColors
import ui.ConversationScreen
import util.create
import util.getColors
import zendesk.logger.Logger

internal class ConversationComposeActivity : AppCompatActivity() {

    @Inject
    lateinit var conversationScreenViewModelFactory: ConversationScreenViewModelFactory

    @Inject
    lateinit var messagingSettings: MessagingSettings

    @UserLightColors
    @Inject
    lateinit var userLightColors: UserColors

    @UserDarkColors
    @Inject
    lateinit var userDarkColors: UserColors

    /**
     * Assigned only in setupConversationScreenViewModel after injection, and onCreate checks
     * isInitialized before any use.
     */
    lateinit var conversationScreenViewModel: ConversationScreenViewModel

    @Composable
    private fun ConversationScreenContent() {
        // Collecting the state flow makes the screen recompose on each new state.
        val conversationScreenState = conversationScreenViewModel.conversationScreenState().collectAsState().value
        ConversationScreen(
            conversationScreenState = conversationScreenState,
            onBackButtonClicked = { finish() }
        )
    }

    private fun showMessagingUnavailableError() {
        Logger.d(TAG, "Unable to show the conversation screen without a Messaging instance.")
        finish()
    }

    private suspend fun refreshTheme() {
        // Suspends until the activity is destroyed and re-runs the block on each move into
        // STARTED, so colors are re-evaluated, for example after returning from the background.
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            conversationScreenViewModel.updateColors(
                colors = getColors(
                    context = this@ConversationComposeActivity,
                    messagingSettings = messagingSettings,
                    userLightColors = userLightColors,
                    userDarkColors = userDarkColors
                )
            )
        }
    }

    private suspend fun setupConversationScreenViewModel() {
        val messagingId = intent.asConversationScreenParams()
        val configId = MessagingConfig.parse(messagingId)
        if (configId == null) {
            showMessagingUnavailableError()
            return
        }

        when (val result = MessagingClient.create(this, configId)) {
            is MessagingResult.Failure -> showMessagingUnavailableError()
            is MessagingResult.Success -> {
                val messaging = result.value
                // The component factory is only reachable on DefaultMessaging, so any other
                // implementation is treated as unavailable.
                if (messaging !is DefaultMessaging) {
                    showMessagingUnavailableError()
                    return
                }
                // Fills the lateinit fields above, so it must run before the factory is read on
                // the next line.
                messaging.messagingComponent().conversationScreenComponentFactory()
                    .create(this, this, intent.extras)
                    .inject(this)
                conversationScreenViewModel =
                    ViewModelProvider(this, conversationScreenViewModelFactory)[ConversationScreenViewModel::class.java]
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            setupConversationScreenViewModel()
            // Every failure path returns without assigning the view model, so content and theme
            // setup are skipped.
            if (!::conversationScreenViewModel.isInitialized) return@launch
            setContent { ConversationScreenContent() }
            // Called last because it does not return while the activity is alive.
            refreshTheme()
        }
    }
    
    companion object {
        private const val TAG = "ConversationComposeActivity"
    }
}
