package app.constants

/** The theme that the mock-location screens draw with when none is handed in. */
typealias DefaultDialogModifier = themes.DefaultAppTheme
