package app.scanner

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Whether an AppDefaultSwitch whose caller gives no enabled flag takes taps. Each switch holds its
 * own; it starts enabled, and a toggle leaves it so.
 */
class AddDisallowedApplicationInteractor {
    private val enabled = MutableStateFlow(true)

    fun enabledState(): StateFlow<Boolean> = enabled

    fun onToggle() = Unit
}
