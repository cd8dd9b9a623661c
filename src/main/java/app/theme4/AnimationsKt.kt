/*
 * Provides two loading visuals: an animated logo shown in a dialog and a small chat spinner. Logo
 * flips a boolean state forever from a coroutine, and the animated-vector painter plays toward its
 * end or back whenever that flag changes, so the animation swings back and forth. ChatLoading
 * holds no state and takes its size from the file-level constant.
 */
package app.theme4

import androidx.annotation.ColorRes
import androidx.compose.animation.graphics.ExperimentalAnimationGraphicsApi
import androidx.compose.animation.graphics.res.animatedVectorResource
import androidx.compose.animation.graphics.res.rememberAnimatedVectorPainter
import androidx.compose.animation.graphics.vector.AnimatedImageVector
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.Dialog
import app.res.DrawableIds
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/** The chat's loading indicator size. */
private val chatLoadingSize = 24.dp

@OptIn(ExperimentalAnimationGraphicsApi::class)
@Composable
fun Logo() {
    val image = AnimatedImageVector.animatedVectorResource(DrawableIds.animatedLogo)
    // Sets the painter's target end; it starts false, so the first flip plays the animation
    // forward.
    var visible by remember { mutableStateOf(false) }

    // Keyed on Unit, so it starts once and is cancelled when Logo leaves composition, which is the
    // only way the endless loop ends.
    LaunchedEffect(Unit) { // Trigger animations on init
        // Each switch waits 2000 ms before the next pass.
        while (true){
            visible = !visible
            delay(2000)
        }
    }

    // The empty dismiss handler means back presses and outside taps have no effect.
    Dialog(onDismissRequest = { }){
        val painter = rememberAnimatedVectorPainter(image, visible)
        val scale = ContentScale.Crop
        // The 180° Y rotation mirrors the logo horizontally; Crop fills the bounds and trims any
        // overflow.
        Image(
            painter, "Animated Logo", Modifier.graphicsLayer(rotationY = 180f),
            contentScale = scale
        )
    }

}

@Composable
fun ChatLoading(@ColorRes res: Int, strokeWidth: Dp = ProgressIndicatorDefaults.CircularStrokeWidth){
    // The transparent track leaves only the moving arc visible.
    CircularProgressIndicator(
        modifier = Modifier.size(chatLoadingSize),
        color = colorResource(res),
        strokeWidth = strokeWidth,
        trackColor = Color.Transparent
    )
}
