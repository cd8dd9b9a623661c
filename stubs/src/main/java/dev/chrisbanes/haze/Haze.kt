package dev.chrisbanes.haze

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Stand-in for Haze (dev.chrisbanes.haze), the blur behind the paywalls' glass plates: the
 * registry serves it only at versions built for a newer Compose than this build's. Called members
 * only; the glass is drawn as its material's tint, without the blur of the source behind it.
 */
class HazeState

class HazeStyle(val tint: Color)

/** Marks the content that glass above it would blur. */
fun Modifier.hazeSource(state: HazeState): Modifier = this

/** Draws the glass: the style's tint over what lies behind. */
fun Modifier.hazeEffect(state: HazeState, style: HazeStyle): Modifier = background(style.tint)
