package theme

import app.theme3.ThemeViewModel

/** MainActivity's name for the theme view model. */
typealias ThemeManager = ThemeViewModel
