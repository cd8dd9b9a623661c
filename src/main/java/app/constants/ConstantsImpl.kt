package app.constants

import theme.AppTheme
import theme.Palette

/** The paywalls' theme: dark, drawn over the background image. */
open class ConstantsImpl : AppTheme {
    override fun palette(): Palette = Palette.NIGHT

    fun backgroundImage(): Int = palette().image
}
