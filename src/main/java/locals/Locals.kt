package locals

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.FontFamily
import designsystem.DefaultFontFamily
import theme.AppTheme

/** The font family for the app's language (MainActivity provides it). */
val LocalAppFontFamily = staticCompositionLocalOf { DefaultFontFamily }

/** Whether the window is of the compact size class. */
val LocalIsCompactScreen = staticCompositionLocalOf { false }

/** The screen's size in pixels, as MainActivity measured it at start. */
val LocalScreenWidthPx = staticCompositionLocalOf { 0f }
val LocalScreenHeightPx = staticCompositionLocalOf { 0f }

/** The design system's locals, as the screens that read them from one holder name them. */
object AppLocals {
    val LocalAppTheme = locals.LocalAppTheme
    val theme = LocalAppTheme
    val localTheme = LocalAppTheme
    @get:JvmName("localAppThemeLower")
    val localAppTheme = LocalAppTheme
    val fontFamily = LocalAppFontFamily

    fun localTheme() = LocalAppTheme
    fun localAppTheme() = LocalAppTheme
    fun localFontFamily() = LocalAppFontFamily

    /** The theme of the screen being composed. */
    val current: AppTheme
        @Composable get() = LocalAppTheme.current
}
