package app.device2

/** The screen's size class: the window size classes of [windowsize.WindowSize]. */
typealias ScreenType = windowsize.WindowSize
