package locals

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The height that a bottom bar drawn over a screen takes; none by default. */
val LocalBottomPadding = compositionLocalOf<Dp> { 0.dp }
