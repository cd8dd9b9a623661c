/*
 * Undoes system-bar changes when a Compose disposable effect ends: it resets the status bar,
 * passes theme-based values to the controller, then hands the stored observer to the lifecycle's
 * g.
 */
package app.products

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.n_2
import androidx.lifecycle.t_2
import app.constants.ConstantsImpl
import com.google.accompanist.systemuicontroller.SystemUiController
import theme.AppTheme

private class SystemBarsDisposable(
    private val systemBars: SystemUiController,
    private val theme: AppTheme,
    private val context: Context,
    private val lifecycle: n_2,
    private val observer: t_2,
) : DisposableEffectResult {
    override fun dispose() {
        // darkIcons is true for every theme except a ConstantsImpl instance.
        systemBars.setStatusBarColor(
            color = Color.Transparent,
            darkIcons = theme !is ConstantsImpl,
        )
        systemBars.g(theme !is ConstantsImpl)
        // The colour is resolved from theme.colorRes through the stored context.
        systemBars.a(Color(context.getColor(theme.colorRes)))

        lifecycle.g(observer)
    }
}
