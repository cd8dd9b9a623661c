package fy

import androidx.compose.runtime.staticCompositionLocalOf

/** Whether the screen is a tablet's (larger buttons); a phone's unless a host provides it. */
val LocalIsTablet = staticCompositionLocalOf { false }
