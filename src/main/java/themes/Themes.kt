package themes

import theme.AppTheme
import theme.Palette

/** The themes that the theme setting chooses between (app.theme.ThemePreferenceRepository). */
class LightTheme : AppTheme {
    override fun palette(): Palette = Palette.LIGHT
}

class NightTheme : AppTheme {
    override fun palette(): Palette = Palette.NIGHT
}

/** The theme used while no other is chosen. */
open class OldTheme : AppTheme {
    override fun palette(): Palette = Palette.OLD
}

typealias DefaultAppTheme = OldTheme

typealias DarkTheme = NightTheme

/** The dark theme as the dialogs name it: they draw in the default theme instead. */
typealias CustomAppTheme = NightTheme

typealias AlternativeAppTheme = NightTheme
typealias DefaultTheme = OldTheme

/** The map screen's names: its framed map and tooltip lines follow the dark theme. */
typealias AlternateTheme = NightTheme

/** The antivirus banner's name: its colours follow the dark theme. */
typealias AlternateAppTheme = NightTheme
typealias DarkAppTheme = NightTheme
typealias ColorScheme = NightTheme
