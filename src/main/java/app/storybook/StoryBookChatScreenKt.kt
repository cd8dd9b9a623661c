/*
 * Builds a preview screen that lists tappable plates for premium and chat screen variants and
 * shows the chosen one full screen. A single remembered state holds either null, which shows the
 * list, or a composable lambda, which replaces the list. Each plate's action stores a lambda built
 * from a price option or a chat scenario, and both the back handler and the premium screen's close
 * callback set the state back to null. The sample messages and the single model feed the scenario
 * list, which is read only when a chat plate is tapped.
 */
package app.storybook

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import app.aichat.AiChatMessage
import app.chat2.AiChatInternal
import app.chat2.AiModelPresentation
import locals.AppLocals
import androidx.activity.compose.BackHandler
import androidx.compose.ui.graphics.Color
import app.res.DrawableIds
import app.settings2.background
import app.theme4.SnackbarState
import app.ui.interactive.textAndIconPlate
import aichat.premium.PremiumScreen
import theme.AppTheme

/**
 * The only model offered: every chat scenario passes it both as the whole model list and as the
 * selected model.
 */
private val defaultModel = AiModelPresentation(1, "GPT-3.5", DrawableIds.IC_AI_MODEL_35, true)

private val modelList = listOf(defaultModel)

/**
 * One user greeting followed by an assistant reply, with blank send times; used by the snackbar,
 * focused and expanded-input scenarios too.
 */
private val shortConversationMessages = listOf(
    AiChatMessage(id = "test", message = "Hi", sender = "user", sentTime = ""),
    AiChatMessage(
        id = "test1", message = "Hello! How can I help you?",
        sender = "assistant", sentTime = ""
    )
)

/**
 * A short user prompt answered by one very long assistant message, so message wrapping can be
 * checked.
 */
private val longBotMessages = listOf(
    AiChatMessage(id = "test", message = "Send long Text", sender = "user", sentTime = ""),
    AiChatMessage(
        id = "test1",
        "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. ''Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut'' aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. ''Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.''",
        sender = "assistant",
        sentTime = ""
    )
)

/**
 * A lone user message with no reply, shared by the typing and error scenarios.
 */
private val userMessageList = listOf(
    AiChatMessage(id = "test", message = "Hi", sender = "user", sentTime = "")
)

/**
 * Nine scenarios, each turned into one plate titled "Chat Screen - " plus its name; their order
 * here is the order on screen.
 */
private val chatScenarios = listOf(
    AiChatInternalTestScenario("Initial Screen", isInit = true, models = modelList, selectedModel = defaultModel),
    AiChatInternalTestScenario("Loading History", loading = true, models = modelList, selectedModel = defaultModel),
    AiChatInternalTestScenario(
        "Short Conversation", messages = shortConversationMessages, models = modelList,
        selectedModel = defaultModel
    ),
    AiChatInternalTestScenario(
        "Long Bot Message", messages = longBotMessages,
        models = modelList,
        selectedModel = defaultModel
    ),
    AiChatInternalTestScenario(
        "Bot is Typing", messages = userMessageList,
        models = modelList,
        selectedModel = defaultModel, typingMessage = true
    ),
    AiChatInternalTestScenario(
        "Error State", messages = userMessageList,
        models = modelList,
        selectedModel = defaultModel, showError = true
    ),
    AiChatInternalTestScenario(
        name = "With Snackbar", messages = shortConversationMessages,
        models = modelList, selectedModel = defaultModel,
        snackbarState = SnackbarState(
            show = true,
            message = "This is a snackbar message"
        )
    ),
    AiChatInternalTestScenario(
        "Focused Empty Input", messages = shortConversationMessages,
        models = modelList,
        selectedModel = defaultModel,
        fieldIsFocused = true
    ),
    AiChatInternalTestScenario(
        "Expanded Input", messages = shortConversationMessages,
        models = modelList,
        selectedModel = defaultModel,
        fieldQuery = "This is a very long query that should cause the input field to expand to show all the content across multiple lines.",
        fieldIsFocused = true, fieldIsExpanded = true
    )
)

/**
 * Pairs a plate label with the price text handed to PremiumScreen.
 */
data class PriceOption(val name: String, val price: String)

/**
 * Covers a normal price, an empty price and non-numeric text. For example, the second entry yields
 * the plate "Premium Screen - Empty Price" and passes "" as the price.
 */
private val priceOptions = listOf(
    PriceOption("Default", "$12.99/month"),
    PriceOption("Empty Price", ""),
    PriceOption("Text Price", "Included with your plan")
)

/**
 * The theme defaults to the one provided through AppLocals, and it colors both the list and every
 * preview.
 */
@Composable
fun StoryBookAiChatScreen(
    theme: AppTheme = AppLocals.localTheme().current
) {
    // A state to hold the content for the full-screen preview
    var fullScreenContent by remember { mutableStateOf<(@Composable () -> Unit)?>(null) }

    // Copied into a local so the null check below can smart-cast it, which the delegated property
    // itself does not allow.
    val currentContent = fullScreenContent
    // The back handler is registered only in the else branch, so back is intercepted only while a
    // preview is showing.
    if (currentContent == null) {
        // If no content is selected, show the list of available screens
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(theme.backgroundColor()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Tapping a plate stores a lambda rather than composing PremiumScreen at once; its
            // close callback clears the state to return to the list.
            priceOptions.forEach { priceOption ->
                textAndIconPlate(
                    "Premium Screen - ${priceOption.name}", theme.plateTextRes(), theme.plateColorRes(),
                    false, colorResource(theme.plateTextRes()),
                    Color.Transparent,
                    action = { fullScreenContent = { PremiumScreen(theme, priceOption.price, { fullScreenContent = null }) } },
                )
            }
            // The query is remembered inside the stored lambda, so text typed through
            // setFieldQuery survives recomposition while this preview stays shown. The other
            // callbacks do nothing, so new dialogs, retries and model changes have no effect here.
            chatScenarios.forEach { scenario ->
                textAndIconPlate(
                    "Chat Screen - ${scenario.name}", theme.plateTextRes(), theme.plateColorRes(),
                    false, colorResource(theme.plateTextRes()),
                    Color.Transparent,
                    action = {
                        fullScreenContent = {
                            val fieldQuery = remember { mutableStateOf(scenario.fieldQuery) }

                            // Convert non-state lists to state lists
                            val messages = scenario.messages.toMutableStateList()
                            val models = scenario.models.toMutableStateList()

                            AiChatInternal(
                                theme = theme,
                                dialogConversationHistory = messages,
                                models = models,
                                currentModel = scenario.selectedModel,
                                fieldQuery = fieldQuery.value,
                                showError = scenario.showError,
                                isInit = scenario.isInit,

                                newDialog = {},
                                retryAIRequest = {},
                                setFieldQuery = { fieldQuery.value = it },
                                setCurrentModel = {},
                            )
                        }
                    },
                )
            }
        }
    } else {
        // Otherwise show the selected screen; back returns to the list.
        BackHandler { fullScreenContent = null }
        // Invoked at the same position on each recomposition, which keeps the state remembered
        // inside the preview alive until the content is cleared.
        currentContent()
    }
}
