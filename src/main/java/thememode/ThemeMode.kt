package thememode

import app.theme2.ThemeId

/** MainActivity's name for the theme choice. */
typealias ThemeMode = ThemeId
