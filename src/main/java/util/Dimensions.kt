package util

import android.content.Context
import androidx.compose.ui.unit.Dp

/** The length [dp] in pixels of the screen of [context]. */
fun dpToPx(dp: Dp, context: Context): Float = dp.value * context.resources.displayMetrics.density

/** The length of this many dp in pixels of the screen of [context]. */
fun Float.dpToPx(context: Context): Float = this * context.resources.displayMetrics.density
