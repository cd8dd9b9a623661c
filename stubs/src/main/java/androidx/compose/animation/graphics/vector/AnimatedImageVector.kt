// Stand-in for androidx.compose.animation:animation-graphics (not served here): an animated
// vector, held as the platform's drawable of the animated-vector resource.
package androidx.compose.animation.graphics.vector

import android.graphics.drawable.Drawable
import androidx.compose.animation.graphics.ExperimentalAnimationGraphicsApi

@ExperimentalAnimationGraphicsApi
class AnimatedImageVector internal constructor(val drawable: Drawable) {
    companion object
}
