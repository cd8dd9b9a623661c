package app.gps.ui

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

class BackPressCallback internal constructor(
    private val isFocused: MutableState<Boolean>,
    private val focusManager: FocusManager,
    private val backDispatcher: OnBackPressedDispatcher?
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        // While the state is set, the press is consumed here; otherwise it is passed on
        if (isFocused.value) {
            focusManager.clearFocus()
        } else {
            // Disabled before backDispatcher runs and never re-enabled here, so later presses are no
            // longer handled by this callback.
            isEnabled = false
            backDispatcher?.onBackPressed()
        }
    }
}
