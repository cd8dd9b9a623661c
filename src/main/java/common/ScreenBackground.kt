package common

import androidx.annotation.ColorRes
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource

/** Fills the screen with the colour resource [color]. */
@Composable
fun Modifier.screenBackground(@ColorRes color: Int): Modifier = background(colorResource(color))
