package app.theme4

import android.os.Build
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import fonts.FontResources

/**
 * Font families built once at class load, so the choice between static and variable fonts is fixed
 * for the life of the process.
 */
object TextStyles {
    /** Text size of the rows of the copy dialog. */
    val dialogText: TextUnit = 16.sp

    // Built before the branch below, so sizeStyle always holds the static primary fonts.
    val sizeStyle: FontFamily = FontFamily(
        Font(FontResources.primaryRegular, FontWeight.Normal),
        Font(FontResources.primaryMedium, FontWeight.Medium),
        Font(FontResources.primaryBold, FontWeight.Bold),
    )
    val labelStyle: FontFamily = FontFamily(
        Font(FontResources.secondaryLight, FontWeight.Light),
        Font(FontResources.secondaryBold, FontWeight.Bold),
    )
    val bodyStyle: FontFamily = FontFamily(
        Font(FontResources.tertiaryBold, FontWeight.Bold),
        Font(FontResources.tertiaryRegular, FontWeight.Normal),
    )

    /**
     * API 28 keeps the static fonts; every other version uses the variable font. On API 28 this is
     * the same object as sizeStyle.
     */
    val titleStyle: FontFamily = if (Build.VERSION.SDK_INT != 28) {
        FontFamily(
            variableFont(FontWeight.Bold),
            variableFont(FontWeight.Normal),
            variableFont(FontWeight.Medium),
        )
    } else {
        sizeStyle
    }

    @OptIn(ExperimentalTextApi::class)
    private fun variableFont(weight: FontWeight) = Font(
        FontResources.variableFont, weight,
        variationSettings = FontVariation.Settings(weight, FontStyle.Normal),
    )
}

/** The app's text font, as the chat's input field names it. */
val appFontFamily: FontFamily get() = TextStyles.bodyStyle
