package app.ui.common

/** What the questionnaire screen tells its view model: an option tapped, Continue, Log in. */
sealed class UiEvent {
    data class OptionClicked(val id: Int) : UiEvent()
    data object ContinueClicked : UiEvent()
    data object LogInClicked : UiEvent()
}
