/*
 * Defines the app's text styles and a family of text composables built on them. AppTypography
 * holds the TextStyle values. StyledTextComposable binds one of those styles, and its invoke
 * overloads let a value such as BodyText be called like a composable function; the calls end in
 * AppStyledText or directly in Text. The many top-level values are instances bound to a chosen
 * style, and several share one style under different names. TextWithLink and twoStylesText combine
 * these pieces into two-part lines.
 */
package unnamed

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import theme.AppTheme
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
    /**
     * titleSemiBold is the very same TextStyle as title, whose weight is already SemiBold, so a
     * change to title changes both.
     */
    val titleSemiBold = title
    /**
     * copy keeps title's 20 sp size and 26 sp line height and swaps only the weight, to Medium.
     */
    val titleMedium = title.copy(fontWeight = FontWeight.Medium)
    val subtitle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Medium, lineHeight = 24.sp)
    val body = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal, lineHeight = 22.sp)
    val bodyMedium = body.copy(fontWeight = FontWeight.Medium)
    val bodySemiBold = body.copy(fontWeight = FontWeight.SemiBold)
    /**
     * button has the same 16 sp size as body but a tighter 20 sp line height and SemiBold weight.
     */
    val button = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp)
    val label = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium, lineHeight = 18.sp)
    /**
     * caption is 13 sp and shares label's 18 sp line height; the caption variants below derive
     * from it through copy.
     */
    val caption = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Normal, lineHeight = 18.sp)
    val captionMedium = caption.copy(fontWeight = FontWeight.Medium)
    val captionSemiBold = caption.copy(fontWeight = FontWeight.SemiBold)
}

/** Draws text in a style of AppTypography, with the given values in place of the style's own. */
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

/**
 * A text composable of the design system: it draws its text in one style of AppTypography. Each
 * name below is one of these and takes the same parameters: a colour (color, or textColor as some
 * screens name it), a font size, weight, line height or family that replaces the style's own, and
 * the usual layout knobs.
 */
open class StyledTextComposable(private val style: TextStyle) {

    // textColor defaults to color, so either name sets the colour, and textColor wins when both
    // are given. textAlign wins over align, which applies only while textAlign is null. Values
    // left Unspecified or null fall back to the bound style in Text. For example, BodyText("Hi",
    // textColor = Color.Red) draws 16 sp body text in red.
    @Composable
    operator fun invoke(
        text: String, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified, modifier: Modifier = Modifier,
        textAlign: TextAlign? = null, fontWeight: FontWeight? = null, lineHeight: TextUnit = TextUnit.Unspecified,
        overflow: TextOverflow = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE, softWrap: Boolean = true,
        fontFamily: FontFamily? = null, textColor: Color = color, align: TextAlign? = null,
    ) = AppStyledText(
        text, style, textColor, fontSize, modifier, textAlign ?: align, fontWeight, lineHeight, overflow,
        maxLines, softWrap, fontFamily,
    )

    /** The text of a string resource in a colour resource, as the chat's parts call it. */
    @Composable
    operator fun invoke(@StringRes text: Int, @ColorRes color: Int, modifier: Modifier = Modifier, textAlign: TextAlign? = null) =
        invoke(stringResource(text), colorResource(color), modifier = modifier, textAlign = textAlign)

    // The colour resource is resolved with colorResource and passed on to the String overload, so
    // every other parameter takes its default there.
    @Composable
    operator fun invoke(text: String, @ColorRes color: Int, modifier: Modifier = Modifier) =
        invoke(text, colorResource(color), modifier = modifier)

    // An AnnotatedString goes straight to Text with the bound style and skips AppStyledText, so
    // only the colour and the modifier can be set. Spans inside the text draw over the base style.
    @Composable
    operator fun invoke(text: AnnotatedString, color: Color, modifier: Modifier = Modifier) =
        Text(text = text, modifier = modifier, color = color, style = style)
}

// A lower-case name whose capitalised twin is here too gets its own getter name on the JVM.
val ActionText = StyledTextComposable(AppTypography.button)
val AnnotatedText = StyledTextComposable(AppTypography.body)
val BadgeText = StyledTextComposable(AppTypography.caption)
/**
 * Many values share one style object. For example, body1Text, BodyText, PrimaryText, MessageText
 * and StyledText all draw AppTypography.body, so editing body in AppTypography changes every one
 * of them.
 */
val body1Text = StyledTextComposable(AppTypography.body)
val bodyMediumText = StyledTextComposable(AppTypography.bodyMedium)
val bodyMediumTextPlain = StyledTextComposable(AppTypography.bodyMedium)
val BodyRegularText = StyledTextComposable(AppTypography.body)
@get:JvmName("bodyRegularText") val bodyRegularText = StyledTextComposable(AppTypography.body)
val BodySemiBoldText = StyledTextComposable(AppTypography.bodySemiBold)
val BodyText = StyledTextComposable(AppTypography.body)
@get:JvmName("bodyText") val bodyText = StyledTextComposable(AppTypography.body)
/**
 * buttonSemiBoldText draws exactly what ButtonText does, because the button style is already
 * SemiBold.
 */
val buttonSemiBoldText = StyledTextComposable(AppTypography.button)
val ButtonText = StyledTextComposable(AppTypography.button)
@get:JvmName("buttonText") val buttonText = StyledTextComposable(AppTypography.button)
/**
 * These variants copy captionMedium and change only the size: L is 14 sp, M is 13 sp (the same as
 * caption's own) and S is 12 sp. The 18 sp line height stays.
 */
val captionMediumLText = StyledTextComposable(AppTypography.captionMedium.copy(fontSize = 14.sp))
val captionMediumMText = StyledTextComposable(AppTypography.captionMedium.copy(fontSize = 13.sp))
val captionMediumSText = StyledTextComposable(AppTypography.captionMedium.copy(fontSize = 12.sp))
/**
 * The regular-weight variants follow the same sizes: L is 14 sp and M is 13 sp.
 */
val captionRegularLText = StyledTextComposable(AppTypography.caption.copy(fontSize = 14.sp))
val captionRegularMText = StyledTextComposable(AppTypography.caption.copy(fontSize = 13.sp))
val captionRegularText = StyledTextComposable(AppTypography.caption)
/**
 * The SemiBold variants follow the same scheme, at 14 sp and 13 sp.
 */
val captionSemiBoldLText = StyledTextComposable(AppTypography.captionSemiBold.copy(fontSize = 14.sp))
val captionSemiBoldMText = StyledTextComposable(AppTypography.captionSemiBold.copy(fontSize = 13.sp))
val CaptionText = StyledTextComposable(AppTypography.caption)
/**
 * ErrorText, DescriptionText and HintText all use plain caption; any difference in colour comes
 * only from the caller.
 */
val DescriptionText = StyledTextComposable(AppTypography.caption)
val emphasisText = StyledTextComposable(AppTypography.bodySemiBold)
val ErrorText = StyledTextComposable(AppTypography.caption)
val FeatureTitleText = StyledTextComposable(AppTypography.title)
val HeaderText = StyledTextComposable(AppTypography.headline)
@get:JvmName("headerText") val headerText = StyledTextComposable(AppTypography.headline)
val HeadingsH3Text = StyledTextComposable(AppTypography.headline)
val HeadlineText = StyledTextComposable(AppTypography.headline)
val HintText = StyledTextComposable(AppTypography.caption)
val LabelText = StyledTextComposable(AppTypography.label)
@get:JvmName("labelText") val labelText = StyledTextComposable(AppTypography.label)
/**
 * LinkText is only the button style; the link colour and the tap handling come from callers, as
 * TextWithLink and SignUpHintText add them.
 */
val LinkText = StyledTextComposable(AppTypography.button)
/**
 * H1 uses largeTitle (32 sp), while mainHeadingH2Text and HeadingsH3Text both use headline (24
 * sp).
 */
val mainHeadingH1Text = StyledTextComposable(AppTypography.largeTitle)
val mainHeadingH2Text = StyledTextComposable(AppTypography.headline)
val MessageText = StyledTextComposable(AppTypography.body)
val OptionText = StyledTextComposable(AppTypography.body)
val PlateDescriptionText = StyledTextComposable(AppTypography.caption)
val PlateTitleText = StyledTextComposable(AppTypography.title)
val PriceText = StyledTextComposable(AppTypography.title)
val PrimaryText = StyledTextComposable(AppTypography.body)
val RatingValueText = StyledTextComposable(AppTypography.headline)
val regularText = StyledTextComposable(AppTypography.body)
val ResultText = StyledTextComposable(AppTypography.body)
val SecondaryText = StyledTextComposable(AppTypography.caption)
val SectionHeaderText = StyledTextComposable(AppTypography.subtitle)
val SemiBoldText = StyledTextComposable(AppTypography.bodySemiBold)
val SmallText = StyledTextComposable(AppTypography.caption)
val SubtitleText = StyledTextComposable(AppTypography.subtitle)
val TimerText = StyledTextComposable(AppTypography.headline)
val titleMediumText = StyledTextComposable(AppTypography.titleMedium)
val TitleSemiBoldText = StyledTextComposable(AppTypography.titleSemiBold)
@get:JvmName("titleSemiBoldText") val titleSemiBoldText = StyledTextComposable(AppTypography.titleSemiBold)
val TitleText = StyledTextComposable(AppTypography.title)
@get:JvmName("titleText") val titleText = StyledTextComposable(AppTypography.title)
/**
 * AlignedText has no alignment of its own; the caller's textAlign or align sets it.
 */
val AlignedText = StyledTextComposable(AppTypography.body)
@get:JvmName("badgeText") val badgeText = StyledTextComposable(AppTypography.caption)
@get:JvmName("captionText") val captionText = StyledTextComposable(AppTypography.caption)
@get:JvmName("headlineText") val headlineText = StyledTextComposable(AppTypography.headline)
val LargeTitleText = StyledTextComposable(AppTypography.largeTitle)
val PlateText = StyledTextComposable(AppTypography.body)
@get:JvmName("plateTitleText") val plateTitleText = StyledTextComposable(AppTypography.title)
val StyledText = StyledTextComposable(AppTypography.body)
val textButtonLabel = StyledTextComposable(AppTypography.button)
val TooltipText = StyledTextComposable(AppTypography.caption)

/** AppText(...) and AppText.text(...): the body text, as the toolbar calls it. */
object AppText : StyledTextComposable(AppTypography.body) {
    // The getter returns this, so no second instance is made and both call forms reach the same
    // invoke overloads and body style.
    val text: StyledTextComposable get() = this
}

/** A line of text followed by a tappable link, e.g. "Already have an account? Log in". */
@Composable
fun TextWithLink(
    text: String, @ColorRes textColor: Int, @ColorRes linkColor: Int,
    linkText: String, modifier: Modifier = Modifier, onLinkClick: () -> Unit,
) = Row(modifier) {
    // Text and link are two separate Texts in one Row, so only the link takes taps, and each wraps
    // within its own width.
    BodyRegularText(text, colorResource(textColor))
    // The leading space in the string makes the gap between the two texts, where SignUpHintText
    // uses 4 dp of padding instead.
    LinkText(" $linkText", colorResource(linkColor), modifier = Modifier.clickable(onClick = onLinkClick))
}

/** One text of four string resources, the second and the fourth semi-bold: a setup step and the words to tap. */
@Composable
fun twoStylesText(
    first: Int, second: Int, third: Int, fourth: Int, theme: AppTheme,
    modifier: Modifier = Modifier, @ColorRes color: Int = theme.textColor(),
) {
    // Resolves the four ids in argument order. map is inline, so the composable stringResource
    // call runs within this function's composition.
    val parts = listOf(first, second, third, fourth).map { stringResource(it) }
    // The colour and the body style apply to the whole text; the span changes only the weight of
    // its parts.
    Text(
        buildAnnotatedString {
            // Even indexes 0 and 2 (first and third) are appended plain, and odd indexes 1 and 3
            // (second and fourth) go inside a SemiBold span. For example, "Tap ", "Settings", "
            // then ", "Connect" draws only Settings and Connect in bold.
            parts.forEachIndexed { i, part ->
                if (i % 2 == 0) append(part) else withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) { append(part) }
            }
        },
        modifier = modifier,
        color = colorResource(color),
        style = AppTypography.body,
    )
}
