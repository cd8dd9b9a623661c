package theme

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The bottom bar's height, which the bottom bar holder gives the screens of its tabs. */
val LocalBottomBarPadding = compositionLocalOf<Dp> { 0.dp }
