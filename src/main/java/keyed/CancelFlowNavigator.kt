package keyed

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * The user's WireGuard backend knobs: whether the kernel module may not be used, and whether
 * several tunnels may run at once. Read from the "user_knobs" preferences; both default to off.
 */
class CancelFlowNavigator(context: Context) {
    private val preferences = context.getSharedPreferences("user_knobs", Context.MODE_PRIVATE)

    val disableKernelModule: Flow<Boolean>
        get() = flowOf(preferences.getBoolean("disable_kernel_module", false))

    val multipleTunnels: Flow<Boolean>
        get() = flowOf(preferences.getBoolean("multiple_tunnels", false))
}
