/*
 * When disposed, resets the navigation bar, icon style and status bar through the interactor, then
 * removes the observer from the lifecycle.
 */
package app.pricing.constraints

import android.content.Context
import androidx.lifecycle.n_2
import androidx.lifecycle.t_2
import app.constants.ConstantsImpl
import app.systembars.AddDisallowedApplicationInteractor
import f1.k0_2
import theme.AppTheme
import z1.o1_2
import z1.q1_2

class ColorRestoreDisposable(
    private val interactor: AddDisallowedApplicationInteractor,
    private val theme: AppTheme,
    private val context: Context,
    private val lifecycle: n_2,
    private val observer: t_2
) : k0_2 {

    override fun dispose() {
        // These two calls pass true unless the theme is a ConstantsImpl, and the status bar color
        // comes from the theme's colorRes.
        interactor.setNavigationBar(o1_2.b.d(), theme !is ConstantsImpl)
        interactor.setLightIcons(theme !is ConstantsImpl)
        interactor.setStatusBar(q1_2.b(context.getColor(theme.colorRes)))

        lifecycle.g(observer)
    }
}
