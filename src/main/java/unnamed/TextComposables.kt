package unnamed

import androidx.annotation.ColorRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** The text styles of the design system: size, weight and line height of each kind of text. */
object AppTypography {
    val largeTitle = TextStyle(fontSize = 32.sp, fontWeight = FontWeight.Bold, lineHeight = 38.sp)
    val headline = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold, lineHeight = 30.sp)
    val title = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold, lineHeight = 26.sp)
    val titleSemiBold = title
    val titleMedium = title.copy(fontWeight = FontWeight.Medium)
    val subtitle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Medium, lineHeight = 24.sp)
    val body = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal, lineHeight = 22.sp)
    val bodyMedium = body.copy(fontWeight = FontWeight.Medium)
    val bodySemiBold = body.copy(fontWeight = FontWeight.SemiBold)
    val button = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp)
    val label = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium, lineHeight = 18.sp)
    val caption = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Normal, lineHeight = 18.sp)
    val captionMedium = caption.copy(fontWeight = FontWeight.Medium)
    val captionSemiBold = caption.copy(fontWeight = FontWeight.SemiBold)
}

/**
 * The text composables of the design system. Each draws its text in one style of AppTypography
 * and takes the same parameters: a colour (color, or textColor as some screens name it), a font
 * size, weight, line height or family that replaces the style's own, and the usual layout knobs.
 * Screens call them both as top-level functions and as members of TextComposables.
 */
@Composable
fun AppStyledText(
    text: String,
    style: TextStyle,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    modifier: Modifier = Modifier,
    textAlign: TextAlign? = null,
    fontWeight: FontWeight? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    softWrap: Boolean = true,
    fontFamily: FontFamily? = null,
) = Text(
    text = text,
    modifier = modifier,
    color = color,
    fontSize = fontSize,
    fontWeight = fontWeight,
    fontFamily = fontFamily,
    textAlign = textAlign,
    lineHeight = lineHeight,
    overflow = overflow,
    softWrap = softWrap,
    maxLines = maxLines,
    style = style,
)

@Composable
fun ActionText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.button, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun AnnotatedText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.body, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun AppText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.body, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun BadgeText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.caption, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun body1Text(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.body, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun bodyMediumText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.bodyMedium, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun bodyMediumTextPlain(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.bodyMedium, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun BodyRegularText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.body, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun bodyRegularText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.body, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun BodySemiBoldText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.bodySemiBold, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun BodyText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.body, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun bodyText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.body, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun buttonSemiBoldText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.button, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun ButtonText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.button, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun buttonText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.button, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun captionMediumLText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.captionMedium.copy(fontSize = 14.sp), textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun captionMediumMText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.captionMedium.copy(fontSize = 13.sp), textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun captionMediumSText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.captionMedium.copy(fontSize = 12.sp), textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun captionRegularLText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.caption.copy(fontSize = 14.sp), textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun captionRegularMText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.caption.copy(fontSize = 13.sp), textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun captionRegularText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.caption, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun captionSemiBoldLText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.captionSemiBold.copy(fontSize = 14.sp), textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun captionSemiBoldMText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.captionSemiBold.copy(fontSize = 13.sp), textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun CaptionText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.caption, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun DescriptionText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.caption, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun emphasisText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.bodySemiBold, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun ErrorText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.caption, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun FeatureTitleText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.title, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun HeaderText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.headline, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun headerText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.headline, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun HeadingsH3Text(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.headline, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun HeadlineText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.headline, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun HintText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.caption, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun LabelText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.label, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun labelText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.label, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun LinkText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.button, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun mainHeadingH1Text(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.largeTitle, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun mainHeadingH2Text(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.headline, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun MessageText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.body, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun OptionText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.body, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun PlateDescriptionText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.caption, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun PlateTitleText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.title, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun PriceText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.title, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun PrimaryText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.body, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun RatingValueText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.headline, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun regularText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.body, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun ResultText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.body, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun SecondaryText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.caption, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun SectionHeaderText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.subtitle, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun SemiBoldText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.bodySemiBold, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun SmallText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.caption, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun SubtitleText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.subtitle, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun TimerText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.headline, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun titleMediumText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.titleMedium, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun TitleSemiBoldText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.titleSemiBold, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun titleSemiBoldText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.titleSemiBold, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun TitleText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.title, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun titleText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.title, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

@Composable
fun AlignedText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.body, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)


@Composable
fun badgeText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.caption, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)


@Composable
fun captionText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.caption, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)


@Composable
fun headlineText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.headline, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)


@Composable
fun LargeTitleText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.largeTitle, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)


@Composable
fun PlateText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.body, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)


@Composable
fun plateTitleText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.title, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)


@Composable
fun StyledText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.body, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)


@Composable
fun textButtonLabel(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.button, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)


@Composable
fun TooltipText(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
    textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
    fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
) = AppStyledText(
    text, AppTypography.caption, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
    maxLines, softWrap, fontFamily,
)

/** AppText.text(...): the body text, as the toolbar calls it. */
object AppText {

    @Composable
    fun text(
        text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
        textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
        overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
        fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
    ) = AppStyledText(
        text, AppTypography.body, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
        maxLines, softWrap, fontFamily,
    )
}

/** A line of text followed by a tappable link, e.g. "Already have an account? Log in". */
@Composable
fun TextWithLink(
    text: String, @ColorRes textColor: Int, @ColorRes linkColor: Int,
    linkText: String, modifier: Modifier = Modifier, onLinkClick: () -> Unit,
) = Row(modifier) {
    BodyRegularText(text, colorResource(textColor))
    LinkText(" $linkText", colorResource(linkColor), modifier = Modifier.clickable(onClick = onLinkClick))
}
