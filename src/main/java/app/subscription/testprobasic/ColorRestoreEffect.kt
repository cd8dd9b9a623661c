/*
 * Runs on dispose. It resets the system bars from the theme, then unregisters observer from owner.
 * The boolean passed to f and g is true whenever theme is not a ConstantsImpl.
 */
package app.subscription.testprobasic

import android.content.Context
import androidx.lifecycle.n_2
import androidx.lifecycle.t_2
import app.constants.ConstantsImpl
import theme.AppTheme
import f1.k0_2
import app.systembars.b_2
import z1.o1_2
import z1.q1_2

class ColorRestoreEffect(
    private val systemBars: b_2,
    private val theme: AppTheme,
    private val context: Context,
    private val owner: n_2,
    private val observer: t_2
) : k0_2 {
    override fun dispose() {
        b_2.f(systemBars, o1_2.b.d(), theme !is ConstantsImpl, null, 4, null)
        systemBars.g(theme !is ConstantsImpl)
        // context.getColor resolves theme.colorRes to a color int, which q1_2.b wraps.
        b_2.a(systemBars, q1_2.b(context.getColor(theme.colorRes)), false, false, null, 14, null)
        owner.g(observer)
    }
}
