/*
 * Draws a filled triangle that points down, sized 16 by 8 dp by default. The Canvas sets the box
 * size, and the private DrawScope helper traces the path and fills it.
 */
package app.settings2

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun UpsideDownTriangle(width: Dp = 16.dp, height: Dp = 8.dp, color: Color = Color.Black
) {
    Canvas(modifier = Modifier.size(width, height)) {
        drawTriangle(color)
    }
}

private fun DrawScope.drawTriangle(color: Color) {
    val path = Path().apply {
        moveTo(0f, 0f)
        lineTo(size.width, 0f)
        // The apex sits at the bottom centre, so the flat edge runs along the top.
        lineTo(size.width / 2, size.height)
        close()
    }
    drawPath(path, color = color)
}
