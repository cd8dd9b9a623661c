/*
 * rememberSystemBarsController keeps one controller per activity window. setSystemBarsColor sets
 * both bars to the same colour after each successful composition, and does nothing when there is
 * no window.
 */
package app.systembars

import android.view.Window
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/** Colours the activity's status and navigation bars. */
class SystemBarsController(private val window: Window?) {
    @Composable
    fun setSystemBarsColor(color: Color) = SideEffect {
        window?.statusBarColor = color.toArgb()
        window?.navigationBarColor = color.toArgb()
    }
}

@Composable
fun rememberSystemBarsController(): SystemBarsController {
    val window = LocalActivity.current?.window
    // A new controller is built only when the activity's window changes.
    return remember(window) { SystemBarsController(window) }
}
