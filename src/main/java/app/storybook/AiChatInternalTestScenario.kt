/*
 * Holds one named chat-screen state as a data class.
 */
package app.storybook

import app.aichat.AiChatMessage
import app.chat2.AiModelPresentation
import app.theme4.SnackbarState

/**
 * Only name and selectedModel are required; all other fields default to empty lists, an empty
 * unfocused collapsed field, false flags and SnackbarState.EMPTY.
 */
data class AiChatInternalTestScenario(
    val name: String,
    val messages: List<AiChatMessage> = emptyList(),
    val models: List<AiModelPresentation> = emptyList(),
    val selectedModel: AiModelPresentation,
    val fieldQuery: String = "",
    val fieldIsFocused: Boolean = false,
    val fieldIsExpanded: Boolean = false,
    val showError: Boolean = false,
    val isInit: Boolean = false,
    val loading: Boolean = false,
    val typingMessage: Boolean = false,
    val snackbarState: SnackbarState = SnackbarState.EMPTY,
)
