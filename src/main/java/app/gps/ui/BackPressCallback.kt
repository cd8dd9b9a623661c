package app.gps.ui

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

class BackPressCallback internal constructor(
    private val enabled: MutableState<Boolean>,
    private val consumable: FocusManager,
    private val onBack: OnBackPressedDispatcher?
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        // While the state is set, the press is consumed here; otherwise it is passed on
        if (enabled.value) {
            consumable.clearFocus()
        } else {
            // Disabled before onBack runs and never re-enabled here, so later presses are no
            // longer handled by this callback.
            isEnabled = false
            onBack?.onBackPressed()
        }
    }
}
