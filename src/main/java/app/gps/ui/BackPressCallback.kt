package app.gps.ui

import androidx.activity.OnBackPressedCallback
import androidx.activity.v_2
import f1.p1_2
import app.consumable.h_2

class BackPressCallback internal constructor(
    private val enabled: p1_2<Boolean>,
    private val consumable: h_2,
    private val onBack: v_2?
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        // While the state is set, the press is consumed here; otherwise it is passed on
        if (enabled.value) {
            h_2.n(consumable, false, 1, null)
        } else {
            // Disabled before onBack runs and never re-enabled here, so later presses are no
            // longer handled by this callback.
            isEnabled = false
            onBack?.l()
        }
    }
}
