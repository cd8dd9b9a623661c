/*
 * Thin composable wrappers that show a drawable resource as an image or show a vector icon. Each
 * one forwards to the Compose Foundation Image or the Material Icon. The tint is given either as a
 * Color, which defaults to white, or as a color resource id that is read during composition.
 */
package app.compose.view

import androidx.compose.foundation.Image
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource

@Composable
public fun DisplayImage(resourceId: Int) {
    // The painter is built from the drawable id and passed on with an empty description.
    val painterResource = painterResource(resourceId)
    Image(
        painterResource,
        ""
    );
}
@Composable
public fun Icon(
    imageVector: ImageVector,
    iconModifier: Modifier = Modifier
,    defaultColor: Color = Color.White


): Unit {
    // Four positional arguments only fit the Material Icon, so this forwards an empty description,
    // the modifier and the color as the tint.
    Icon(
        imageVector,
        "",
        iconModifier,
        defaultColor
    );

}

@Composable
public fun IconTintId(
    imageVector: ImageVector,

    contentDescription: String = "",
    defaultModifier: Modifier = Modifier
,
tintId      : Int // color resource id used as tint

): Unit {


    // The tint is looked up from the resource id on every composition.
    Icon(
        imageVector,
        contentDescription,
        defaultModifier,
        colorResource(tintId),

        );

}

/** [Icon] under the name and parameter names that the app settings' version row uses. */
@Composable
fun AppIcon(imageVector: ImageVector, modifier: Modifier = Modifier, color: Color = Color.White) =
    Icon(imageVector, modifier, color)
