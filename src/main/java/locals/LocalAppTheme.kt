package locals

import androidx.compose.runtime.compositionLocalOf
import theme.AppTheme
import themes.DefaultAppTheme

/** The theme that the screens below draw with; the default theme until one is provided. */
val LocalAppTheme = compositionLocalOf<AppTheme> { DefaultAppTheme() }
