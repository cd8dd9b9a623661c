/*
 * Draws a filled triangle on a fixed 16 by 8 dp canvas, with its flat side along the top and its
 * point at the bottom centre.
 */
package app.shapes

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.dp

/** The downward arrow under a tooltip's bubble, in the bubble's colour. */
@Composable
fun TooltipArrow(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier.size(16.dp, 8.dp)) {
        val path = Path().apply {
            moveTo(0f, 0f)
            lineTo(size.width, 0f)
            // The tip sits at half the canvas width in pixels, so at density 2 the 16 dp width is
            // 32 px and the tip is at x 16.
            lineTo(size.width / 2, size.height)
            close()
        }
        drawPath(path, color)
    }
}
