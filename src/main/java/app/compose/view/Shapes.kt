/*
 * Declares the app's corner shapes once and aliases them under the names different screens use.
 * Many names point to the same instance, so changing a base shape moves all of its aliases.
 */
package app.compose.view

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** The shapes of the design system: corner radii of each kind of surface. */
val DefaultShape: Shape = RoundedCornerShape(12.dp)
val roundedShape: Shape = DefaultShape
val boxShape: Shape = DefaultShape
val ButtonShape: Shape = RoundedCornerShape(12.dp)
/**
 * Without this JvmName, the lower-case alias's getter would clash on the JVM with ButtonShape's
 * getter.
 */
@get:JvmName("buttonShapeLower")
val buttonShape: Shape = ButtonShape
val bannerButtonShape: Shape = ButtonShape
val DialogButtonShape: Shape = ButtonShape
val CardShape: Shape = RoundedCornerShape(16.dp)
@get:JvmName("cardShapeLower")
val cardShape: Shape = CardShape
val bannerShape: Shape = CardShape
val PlateShape: Shape = RoundedCornerShape(12.dp)
@get:JvmName("plateShapeLower")
val plateShape: Shape = PlateShape
val OptionItemShape: Shape = PlateShape
val dialogShape: Shape = RoundedCornerShape(16.dp)
val SearchFieldShape: Shape = RoundedCornerShape(12.dp)
val chatTextFieldShape: Shape = RoundedCornerShape(24.dp)
/**
 * Only the bottom-end corner is 4 dp; the other three are 16 dp.
 */
val MessageBubbleShape: Shape = RoundedCornerShape(16.dp, 16.dp, 4.dp, 16.dp)
/**
 * 50 is a percent of the shorter side, which gives pill-shaped ends at any size.
 */
val chipShape: Shape = RoundedCornerShape(50)
val badgeShape: Shape = RoundedCornerShape(50)
val iconBackgroundShape: Shape = CircleShape
val AppIconShape: Shape = RoundedCornerShape(8.dp)

/** The same shapes, as the screens that read them from one holder name them. */
object AppShapes {
    val buttonShape = ButtonShape
    val fieldShape = SearchFieldShape
    val plateShadowShape = PlateShape
    val snackbar: Shape = RoundedCornerShape(8.dp)
    // Returns the same shape as the property of that name.
    fun snackbar() = snackbar
    val stepNumberShape: Shape = CircleShape
    val tooltipShape: Shape = RoundedCornerShape(8.dp)
    val videoShape = CardShape
}
