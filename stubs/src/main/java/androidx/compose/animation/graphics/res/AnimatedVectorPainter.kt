// Stand-in for androidx.compose.animation:animation-graphics (not served here): loads an
// animated-vector resource with the platform and paints it, running its animation forward while
// atEnd is true and back at its start otherwise.
package androidx.compose.animation.graphics.res

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.compose.animation.graphics.ExperimentalAnimationGraphicsApi
import androidx.compose.animation.graphics.vector.AnimatedImageVector
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.res.ResourcesCompat

@ExperimentalAnimationGraphicsApi
@Composable
fun AnimatedImageVector.Companion.animatedVectorResource(@DrawableRes id: Int): AnimatedImageVector {
    val context = LocalContext.current
    return remember(id) { AnimatedImageVector(ResourcesCompat.getDrawable(context.resources, id, context.theme)!!.mutate()) }
}

@ExperimentalAnimationGraphicsApi
@Composable
fun rememberAnimatedVectorPainter(animatedImageVector: AnimatedImageVector, atEnd: Boolean): Painter {
    val painter = remember(animatedImageVector) { DrawablePainter(animatedImageVector.drawable) }
    LaunchedEffect(painter, atEnd) {
        val animatable = animatedImageVector.drawable as? Animatable ?: return@LaunchedEffect
        // In Compose, switching atEnd to false animates the vector back to its start. This stub
        // only calls stop, so nothing runs in reverse.
        if (atEnd) animatable.start() else animatable.stop()
    }
    return painter
}

/** Paints the drawable at the painter's size and draws again each time the drawable asks to. */
private class DrawablePainter(private val drawable: Drawable) : Painter(), Drawable.Callback {
    private val frame = mutableIntStateOf(0)

    init {
        drawable.callback = this
    }

    override val intrinsicSize: Size
        get() = Size(drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())

    override fun DrawScope.onDraw() {
        frame.intValue
        drawIntoCanvas { canvas ->
            drawable.setBounds(0, 0, size.width.toInt(), size.height.toInt())
            drawable.draw(canvas.nativeCanvas)
        }
    }

    override fun invalidateDrawable(who: Drawable) {
        frame.intValue++
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        android.os.Handler(android.os.Looper.getMainLooper()).postAtTime(what, `when`)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        android.os.Handler(android.os.Looper.getMainLooper()).removeCallbacks(what)
    }
}
