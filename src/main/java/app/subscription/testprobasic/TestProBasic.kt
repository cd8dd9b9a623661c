/*
 * Builds a subscription paywall that switches between a basic and a pro layout and keeps no
 * selection state of its own. TestProBasicSubscriptionScreen stacks a background image, a feature
 * comparison card, a row of three product plates, a footnote, a primary button and a footer in a
 * ConstraintLayout. Each element is linked upward from the bottom edge. planType picks which
 * product row is shown. Product taps report a product id string, while plan tab taps report an
 * enum ordinal, so the caller must recompose with new arguments for anything to change. One
 * HazeState lets header parts blur the background image.
 */
package app.subscription.testprobasic

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon as MaterialIcon
import androidx.compose.material.Text
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import billing.PriceProductsData
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import app.theme4.Dimens
import app.theme4.SnackbarState
import components.InfoTooltip
import components.PrimaryButton
import components.SubscriptionFooter
import themes.DefaultAppTheme
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.materials.ExperimentalHazeMaterialsApi
import dev.chrisbanes.haze.materials.HazeMaterials
import locals.LocalAppFontFamily
import modifiers.resourceBackground
import paywall.CloseButton
import paywall.ProductsFootnote
import paywall.ProductsRowDefault
import com.ralvidor.connect.R
import app.compose.view.plateShape
import unnamed.BadgeText
import unnamed.HeaderText
import unnamed.PriceText
import unnamed.ResourceText
import unnamed.TabText
import unnamed.TitleText
import theme.AppTheme

/**
 * Read as millionths of the currency unit, the scale that the priceAmountMicros field they fill
 * names: 9990000 / 1,000,000 = 9.99, matching the "$9.99" label. The same scale makes 49990000
 * equal 49.99.
 */
private val P1W_9_99 = 9990000L
/**
 * proProducts reuses these constants by value for periods other than the ones in their names, so
 * changing a value here changes both maps.
 */
private val P1Y_49_99 = 49990000L
private val LIFETIME_69_99 = 69990000L

/**
 * Rows of the comparison table, in display order. Only the first is marked freePlan, so only that
 * row shows a check in the left column. Only the fifth and sixth pass an infoRes hint string.
 */
private val plans = listOf(
    PlanFeature(title = R.string.feature_first, freePlan = true),
    PlanFeature(title = R.string.feature_second, freePlan = false),
    PlanFeature(title = R.string.feature_third, freePlan = false),
    PlanFeature(title = R.string.feature_fourth, freePlan = false),
    PlanFeature(title = R.string.feature_fifth, freePlan = false, infoRes = R.string.feature_fifth_info),
    PlanFeature(title = R.string.feature_sixth, freePlan = false, infoRes = R.string.feature_sixth_info),
    PlanFeature(title = R.string.feature_seventh, freePlan = false),
)

/**
 * Gradient behind the active PRO tab. Compose resolves an Offset.Infinite end to the drawing size,
 * so the blend runs from the top-left to the bottom-right corner of whatever shape it fills.
 */
private val borderBrush = Brush.linearGradient(
    colors = listOf(
        Color(0xFF3066FF),
        Color(0xFF1AD797)
    ),
    start = Offset.Zero,
    end = Offset.Infinite
)

/**
 * Hardcoded basic offers, keyed by product id, with the same id repeated inside each value. mapOf
 * keeps insertion order, which here is position 2, 0, 1. Iterating the map therefore does not
 * follow position, so sort by position where order matters.
 */
private val basicProducts = mapOf(
    "com.android.veepn.weekly.basic.1" to PriceProductsData(
        priceAmountMicros = P1W_9_99,
        productPrice = "$9.99",
        productPeriod = "P1W",
        productProductId = "com.android.veepn.weekly.basic.1",
        position = 2,
    ),
    "com.android.veepn.lifetime.1" to PriceProductsData(
        priceAmountMicros = LIFETIME_69_99,
        productPrice = "$69.99",
        productPeriod = "NO PERIOD",
        productProductId = "com.android.veepn.lifetime.1",
        position = 0,
    ),
    "com.android.veepn.annual.basic.1" to PriceProductsData(
        priceAmountMicros = P1Y_49_99,
        productPrice = "$49.99",
        productPeriod = "P1Y",
        productProductId = "com.android.veepn.annual.basic.1",
        position = 1,
    ),
)

/**
 * The weekly entry is identical to the basic one, so both maps share that key. The three-month and
 * annual entries reuse the 49.99 and 69.99 constants whatever their period.
 */
private val proProducts = mapOf(
    "com.android.veepn.weekly.basic.1" to PriceProductsData(
        priceAmountMicros = P1W_9_99,
        productPrice = "$9.99",
        productPeriod = "P1W",
        productProductId = "com.android.veepn.weekly.basic.1",
        position = 2,
    ),
    "com.android.veepn.3month.1" to PriceProductsData(
        priceAmountMicros = P1Y_49_99,
        productPrice = "$49.99",
        productPeriod = "P3M",
        productProductId = "com.android.veepn.3month.1",
        position = 0,
    ),
    "com.android.veepn.annual.7" to PriceProductsData(
        priceAmountMicros = LIFETIME_69_99,
        productPrice = "$69,99",
        productPeriod = "P1Y",
        productProductId = "com.android.veepn.annual.7",
        position = 1,
    ),
)

/**
 * Every value other than BASIC, not only PRO, falls through to proProducts.
 */
fun productsFor(
    subscriptionPlanType: SubscriptionPlanType,
): Map<String, PriceProductsData> {
    return if (subscriptionPlanType == SubscriptionPlanType.BASIC) basicProducts else proProducts
}

/**
 * Basic layout with weekly, monthly and lifetime plates, left to right. Each Pair is (product id,
 * display price), and title is the id of the selected product; a plate is selected when its id
 * equals title. With all defaults, every first is "2" and title is "2", so all three plates render
 * selected. Taps forward the plate's id, and the caller must change title for the selection to
 * move. fillMaxHeight only evens plate heights when the caller bounds the row, as the screen does
 * with IntrinsicSize.Min.
 */
@Composable
fun ProductsRowBasic(
    theme: AppTheme = DefaultAppTheme(),
    title: String = "2",
    onClick: (String) -> Unit = {},
    subtitle: String = "80%",
    monthly: Pair<String, String> = "2" to "$0.96",
    weekly: Pair<String, String> = "2" to "$0.96",
    lifetime: Pair<String, String> = "2" to "$0.96",
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Dimens.gapSmall, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // badgeCount is non-null, so this plate shows the theme's product icon instead of a note.
        // Its caption is a fixed string rather than the weekly price.
        Test36ProductBasePriceTestPlate(
            title = weekly.first,
            selected = title == weekly.first,
            highlighted = false,
            badgeCount = R.drawable.ic_product,
            subtitle = stringResource(R.string.first_plate_subtitle),
            caption = stringResource(R.string.first_plate_caption),
            modifier = Modifier.fillMaxHeight().weight(1f),
            onClick = onClick,
        )
        // badgeText is passed explicitly, so the plate's default_badge_format fallback is unused.
        // The discount text reaches the badge only through central_badge_format.
        Test36CentralProductPlate(
            theme = theme,
            isSelected = title == monthly.first,
            isPro = false,
            discount = subtitle,
            title = "1",
            subtitle = stringResource(R.string.central_plate_subtitle),
            price = monthly.second,
            productId = monthly.first,
            modifier = Modifier.fillMaxHeight().weight(1f),
            badgeText = stringResource(R.string.central_badge_format, subtitle),
            onClick = onClick,
        )
        // highlighted is left at its default of true, so when selected this plate takes the first
        // gradient pair, unlike the weekly plate.
        Test36ProductBasePriceTestPlate(
            title = lifetime.first,
            selected = title == lifetime.first,
            badgeCount = null,
            note = "1",
            subtitle = stringResource(R.string.last_plate_subtitle),
            caption = stringResource(R.string.price_format, lifetime.second),
            modifier = Modifier.fillMaxHeight().weight(1f),
            onClick = onClick,
        )
    }
}

/**
 * Pro layout: the three-month offer on the left, monthly in the centre and annual on the right.
 * Both side plates are highlighted and the centre plate gets isPro, so whichever plate is selected
 * takes the first gradient pair. Selection and tap rules match ProductsRowBasic.
 */
@Composable
fun ProductsRowPro(
    theme: AppTheme = DefaultAppTheme(),
    title: String = "2",
    onClick: (String) -> Unit = {},
    subtitle: String = "80%",
    monthly: Pair<String, String> = "2" to "$0.96",
    threeMonth: Pair<String, String> = "2" to "$0.96",
    annual: Pair<String, String> = "2" to "$0.96",
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Dimens.gapSmall, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // badgeCount stays null, so note "3" is drawn as the heading above the subtitle.
        Test36ProductBasePriceTestPlate(
            title = threeMonth.first,
            selected = title == threeMonth.first,
            highlighted = true,
            note = "3",
            subtitle = stringResource(R.string.pro_first_plate_subtitle),
            caption = stringResource(R.string.price_format, threeMonth.second),
            modifier = Modifier.fillMaxHeight().weight(1f),
            onClick = onClick,
        )
        Test36CentralProductPlate(
            theme = theme,
            isSelected = title == monthly.first,
            isPro = true,
            discount = subtitle,
            title = "1",
            subtitle = stringResource(R.string.central_plate_subtitle),
            price = monthly.second,
            productId = monthly.first,
            modifier = Modifier.fillMaxHeight().weight(1f),
            badgeText = stringResource(R.string.central_badge_format, subtitle),
            onClick = onClick,
        )
        Test36ProductBasePriceTestPlate(
            title = annual.first,
            selected = title == annual.first,
            highlighted = true,
            badgeCount = null,
            note = "1",
            subtitle = stringResource(R.string.last_plate_subtitle),
            caption = stringResource(R.string.price_format, annual.second),
            modifier = Modifier.fillMaxHeight().weight(1f),
            onClick = onClick,
        )
    }
}

/**
 * Middle plate of both rows. Unlike the side plates, which report their title, it reports
 * productId on tap. BadgeText is composed after the Column, so it paints above it at the top of
 * the TopCenter Box. Set fillHeight to false to let the plate wrap its content when its parent has
 * no bounded height.
 */
@Composable
fun Test36CentralProductPlate(
    theme: AppTheme = DefaultAppTheme(),
    isSelected: Boolean = false,
    isPro: Boolean = true,
    discount: String = "80%",
    title: String = "Text",
    subtitle: String = "Sub Text",
    price: String = "$1.15/Haftal\u0131k",
    productId: String = "11",
    modifier: Modifier = Modifier,
    badgeText: String = stringResource(R.string.default_badge_format, discount),
    fillHeight: Boolean = true,
    onClick: (String) -> Unit = {},
) {
    val onPlateClick = { onClick(productId) }
    val fontFamily = LocalAppFontFamily.current
    Box(
        modifier = modifier.clickable(onClick = onPlateClick),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Gradient choice: selected and pro takes the first pair, selected alone takes the second,
        // and any unselected plate uses the two color resources, whatever isPro is.
        val plateColors = if (isSelected && isPro) {
            listOf(Color(0xFF245C66), Color(0xFF0E1F4D))
        } else if (isSelected) {
            listOf(Color(0xFF2A3C75), Color(0xFF131B33))
        } else {
            listOf(colorResource(R.color.plate_gradient_start), colorResource(R.color.plate_gradient_end))
        }
        // The top padding comes before background and border, so the gradient and outline start
        // below that strip. The last padding insets the content within the drawn plate.
        Column(
            modifier = (if (fillHeight) Modifier.fillMaxHeight() else Modifier)
                .fillMaxWidth()
                // leaves room for the badge drawn over the top edge
                .padding(top = Dimens.badgeOffset)
                .background(Brush.verticalGradient(plateColors), plateShape)
                .border(Dimens.borderWidth, Color(0x0DFFFFFF), plateShape)
                .padding(
                    start = Dimens.gapExtraSmall,
                    top = Dimens.plateTopPadding,
                    end = Dimens.gapExtraSmall,
                    bottom = Dimens.gapMedium,
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            TitleText(title, colorResource(theme.centralTitleColor), textAlign = TextAlign.Center)
            Text(
                text = subtitle,
                style = TextStyle(
                    color = Color(0xFFDDE6FF),
                    fontSize = Dimens.subtitleTextSize,
                    fontWeight = FontWeight.Bold,
                    fontFamily = fontFamily,
                    letterSpacing = Dimens.subtitleLetterSpacing,
                    textAlign = TextAlign.Center,
                    lineHeight = Dimens.subtitleLineHeight,
                ),
            )
            Spacer(Modifier.height(Dimens.gapText))
            PriceText(
                stringResource(R.string.price_format, price),
                Color(0xFFDDE6FF),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(Dimens.gapText))
            // tint is Color.Unspecified, so the radio drawable keeps its own colors; only the
            // checked or unchecked resource changes with isSelected.
            MaterialIcon(
                imageVector = ImageVector.vectorResource(
                    if (isSelected) theme.radioCheckedIcon else theme.radioUncheckedIcon
                ),
                contentDescription = "",
                tint = Color.Unspecified,
            )
        }
        BadgeText(
            badgeText,
            modifier = Modifier
                .background(Color(0xFFE64E4E), RoundedCornerShape(Dimens.badgeCorner))
                .padding(horizontal = Dimens.gapSmall, vertical = Dimens.gapExtraSmall),
        )
    }
}

/**
 * Side plate used by both rows. A tap reports title, so callers pass the product id as title. The
 * visible heading is note, or the theme's product icon when badgeCount is non-null; badgeCount is
 * only tested for null. showBadge adds a fixed plate_badge label over the top edge.
 */
@Composable
fun Test36ProductBasePriceTestPlate(
    theme: AppTheme = DefaultAppTheme(),
    title: String = "test product",
    selected: Boolean = true,
    highlighted: Boolean = true,
    showBadge: Boolean = false,
    badgeCount: Int? = null,
    note: String = "Title",
    subtitle: String = "Subtitle",
    caption: String = "capture",
    modifier: Modifier = Modifier,
    onClick: (String) -> Unit = {},
) {
    val fontFamily = LocalAppFontFamily.current
    val onPlateClick = { onClick(title) }
    Box(
        modifier = modifier.clickable(onClick = onPlateClick),
        contentAlignment = Alignment.TopCenter,
    ) {
        // highlighted matters only while selected: selected and highlighted gives the first pair,
        // selected alone the second, and unselected the color resources.
        val plateColors = if (selected && highlighted) {
            listOf(Color(0xFF245C66), Color(0xFF0E1F4D))
        } else if (selected) {
            listOf(Color(0xFF2A3C75), Color(0xFF131B33))
        } else {
            listOf(colorResource(R.color.plate_gradient_start), colorResource(R.color.plate_gradient_end))
        }
        // The Column's clickable starts below its top padding. The outer Box is also clickable, so
        // taps in the strip above the plate still reach onPlateClick through the Box.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = Dimens.badgeOffset)
                .clickable(onClick = onPlateClick)
                .background(Brush.verticalGradient(plateColors), plateShape)
                .border(Dimens.borderWidth, colorResource(R.color.plate_border), plateShape)
                .padding(
                    start = Dimens.gapExtraSmall,
                    top = Dimens.plateTopPadding,
                    end = Dimens.gapExtraSmall,
                    bottom = Dimens.gapMedium,
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (badgeCount != null) {
                MaterialIcon(
                    imageVector = ImageVector.vectorResource(theme.productIcon),
                    contentDescription = "",
                    tint = Color.Unspecified,
                )
            } else {
                TitleText(note, colorResource(theme.plateTextColor), textAlign = TextAlign.Center)
            }
            Text(
                text = subtitle,
                style = TextStyle(
                    color = colorResource(theme.plateTextColor),
                    fontSize = Dimens.subtitleTextSize,
                    fontWeight = FontWeight.Bold,
                    fontFamily = fontFamily,
                    letterSpacing = Dimens.subtitleLetterSpacing,
                    textAlign = TextAlign.Center,
                    lineHeight = Dimens.subtitleLineHeight,
                ),
            )
            Spacer(Modifier.height(Dimens.gapText))
            // caption is shown as-is in the accent color; callers format it themselves, for
            // example through price_format.
            PriceText(caption, colorResource(theme.accentColor), textAlign = TextAlign.Center)
            Spacer(Modifier.height(Dimens.gapText))
            MaterialIcon(
                imageVector = ImageVector.vectorResource(
                    if (selected) theme.radioCheckedIcon else theme.radioUncheckedIcon
                ),
                contentDescription = "",
                tint = Color.Unspecified,
            )
        }
        if (showBadge) {
            BadgeText(
                stringResource(R.string.plate_badge),
                modifier = Modifier
                    .background(Color(0xFF5781FF), RoundedCornerShape(Dimens.badgeCorner))
                    .padding(horizontal = Dimens.gapSmall, vertical = Dimens.gapExtraSmall),
            )
        }
    }
}

/**
 * Feature comparison card: a blurred header holding the plan selector, above a solid list of plans
 * rows. showHeader acts as the PRO-active flag here. It highlights the PRO tab and flips which
 * check column each row emphasises. highlighted widens row spacing from gapText to gapLarge.
 * Tooltip state lives here: each row reports a hint string and its root position, and the tooltip
 * is composed last so it draws above the rows.
 */
@OptIn(ExperimentalHazeMaterialsApi::class)
@Composable
fun Test36FeaturesPlate(
    theme: AppTheme = DefaultAppTheme(),
    modifier: Modifier = Modifier,
    showHeader: Boolean = true,
    highlighted: Boolean = true,
    hazeState: HazeState = remember { HazeState() },
    onFeatureSelected: (Int) -> Unit = {},
) {
    // string resource of the opened feature hint and where it was requested, -1 when closed
    var tooltip by remember { mutableStateOf<Pair<Int, Offset?>>(-1 to null) }
    // The state holds one pair, so a tap on another info icon replaces the open hint and moves the
    // tooltip.
    val onInfoClick: (Int, Offset?) -> Unit = { infoRes, position -> tooltip = infoRes to position }
    // Going back to the -1 sentinel hides the tooltip on the next composition.
    val onTooltipDismiss = { tooltip = -1 to null }
    Box(modifier = modifier) {
        Column {
            // Clipping before hazeEffect keeps the blur inside the rounded top corners, and the
            // body Column supplies the matching bottom corners. The two paddings add up to
            // gapSmall on every side plus another gapSmall at the start.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(topStart = Dimens.plateCorner, topEnd = Dimens.plateCorner))
                    .hazeEffect(hazeState, HazeMaterials.thin(Color(0xFF05070E)))
                    .padding(Dimens.gapSmall)
                    .padding(start = Dimens.gapSmall),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                HeaderText(
                    stringResource(R.string.features_header),
                    Color.White,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(Dimens.gapSmall))
                Test36PlanSelector(
                    theme = theme,
                    selected = showHeader,
                    onSelect = onFeatureSelected,
                )
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Color(0xFF141E3B),
                        RoundedCornerShape(bottomEnd = Dimens.plateCorner, bottomStart = Dimens.plateCorner),
                    )
                    .padding(Dimens.gapMedium),
                verticalArrangement = Arrangement.spacedBy(if (highlighted) Dimens.gapLarge else Dimens.gapText),
            ) {
                plans.forEach { feature ->
                    Test36FeatureItem(
                        feature = feature,
                        selected = showHeader,
                        theme = theme,
                        onSelect = onInfoClick,
                    )
                }
            }
        }
        // Both parts must be set. A row that has not been laid out yet reports a null position,
        // and a tap on it leaves the tooltip hidden.
        if (tooltip.first != -1 && tooltip.second != null) {
            val position = tooltip.second!!
            InfoTooltip(
                theme,
                stringResource(tooltip.first),
                Modifier.offset {
                    // Places the tooltip 16dp right of and 32dp below the row's root position. At
                    // density 2, a row at (40.0, 300.0) px gives (40 + 32, 300 + 64) = (72, 364).
                    // x is truncated before the dp shift is added; y is truncated only after.
                    IntOffset(
                        position.x.toInt() + 16.dp.toPx().toInt(),
                        (position.y + 32.dp.toPx()).toInt(),
                    )
                },
                onTooltipDismiss,
            )
        }
    }
}

/**
 * One comparison row, split into two halves weighted 1f each. The left half holds the title and an
 * info icon when infoRes is not -1. The right half holds two value cells: a check for freePlan
 * features or a not-included label otherwise, then a check that is always shown. selected swaps
 * the two check tints, so the emphasised column follows the active tab.
 */
@Composable
fun Test36FeatureItem(
    feature: PlanFeature = plans.first(),
    selected: Boolean = true,
    theme: AppTheme = DefaultAppTheme(),
    onSelect: (Int, Offset?) -> Unit = { _, _ -> },
) {
    // Layout coordinates of the whole row, kept so an info tap can report where the row sits. It
    // stays null until the first layout pass.
    var coordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    Row(
        modifier = Modifier.onGloballyPositioned { coordinates = it },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ResourceText(
                feature.title,
                theme.featureTitleColor,
                fontSize = Dimens.featureTextSize,
                overflow = TextOverflow.Ellipsis,
            )
            if (feature.infoRes != -1) {
                Spacer(Modifier.width(Dimens.gapSmall))
                // The padding sits outside the clickable, so only the icon itself takes taps.
                // positionInRoot is read at tap time and gives the row's origin, not the icon's.
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.ic_info),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(start = Dimens.gapSmall)
                        .clickable { onSelect(feature.infoRes, coordinates?.positionInRoot()) },
                    tint = colorResource(theme.accentColor),
                )
            }
        }
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (feature.freePlan) {
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.ic_feature_check),
                    contentDescription = "",
                    tint = if (selected) Color(0x8072F4B3) else Color(0xFF72F4B3),
                )
            } else {
                ResourceText(
                    R.string.feature_not_included,
                    theme.featureValueColor,
                    fontWeight = FontWeight.Medium,
                    fontSize = Dimens.featureTextSize,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.ic_feature_check),
                contentDescription = "",
                modifier = if (feature.freePlan) {
                    Modifier.padding(start = Dimens.gapLarge)
                } else {
                    Modifier.padding(start = Dimens.gapMedium)
                },
                tint = if (selected) Color(0xFF72F4B3) else Color(0x8072F4B3),
            )
        }
    }
}

/**
 * Two-tab switch. When selected is true, PRO is active: the PRO tab gets borderBrush and white
 * text, while the basic tab uses the accent color with no background. When false, this reverses,
 * with planTabBackground under the basic tab. Taps report the enum ordinal, so reordering
 * SubscriptionPlanType changes the ints the caller receives. The selector keeps no state, so the
 * caller must pass back the new selected value.
 */
@Composable
fun Test36PlanSelector(
    theme: AppTheme = DefaultAppTheme(),
    selected: Boolean = true,
    onSelect: (Int) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.resourceBackground(theme.planSelectorBackground, plateShape),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val basicTextColor = if (!selected) Color.White else colorResource(theme.accentColor)
        val basicTabModifier = if (!selected) {
            Modifier.resourceBackground(theme.planTabBackground, plateShape)
        } else {
            Modifier
        }
        TabText(
            stringResource(R.string.tab_basic),
            basicTextColor,
            modifier = basicTabModifier
                .padding(horizontal = Dimens.gapMedium, vertical = Dimens.gapSmall)
                .clickable { onSelect(SubscriptionPlanType.BASIC.ordinal) },
        )
        // Only the PRO label is clickable, not the icon beside it or the padding around them.
        Row(
            modifier = (if (selected) Modifier.background(borderBrush, plateShape) else Modifier)
                .padding(horizontal = Dimens.gapMedium, vertical = Dimens.gapSmall),
            horizontalArrangement = Arrangement.spacedBy(Dimens.gapExtraSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TabText(
                stringResource(R.string.tab_pro),
                if (selected) Color.White else colorResource(theme.accentColor),
                modifier = Modifier.clickable { onSelect(SubscriptionPlanType.PRO.ordinal) },
            )
            // Unselected, the icon keeps its drawable colors; selected, it is tinted white to
            // match the label.
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.ic_pro_tab),
                contentDescription = "",
                tint = if (selected) Color.White else Color.Unspecified,
            )
        }
    }
}

/**
 * Full paywall screen. planType picks the product row and, through isProPlan, the emphasised tab
 * and check column. isPro separately sets the vertical margins, the button's minimum height and
 * the feature row spacing. The Pair arguments are (product id, price), and whichever row is shown
 * uses them. The screen's subtitle becomes the rows' selected id and its title the discount text.
 * Callbacks go straight to the children, so selection and snackbar visibility follow the caller's
 * arguments.
 */
@Composable
fun TestProBasicSubscriptionScreen(
    theme: AppTheme = DefaultAppTheme(),
    planType: SubscriptionPlanType = SubscriptionPlanType.BASIC,
    isPro: Boolean = true,
    showBasic: Boolean = true,
    showPro: Boolean = true,
    showHeader: Boolean = true,
    title: String = "80%",
    subtitle: String = "2",
    onPrimary: () -> Unit = {},
    onSecondary: () -> Unit = {},
    onTertiary: () -> Unit = {},
    onRestore: () -> Unit = {},
    onTerms: () -> Unit = {},
    onPrivacy: () -> Unit = {},
    onProductClick: (String) -> Unit = {},
    onPlanSelected: (Int) -> Unit = {},
    snackbar: SnackbarState = SnackbarState(
        true,
        stringResource(R.string.snackbar_message)
    ),
    monthly: Pair<String, String> = "2" to "$0.96",
    weekly: Pair<String, String> = "2" to "$0.96",
    lifetime: Pair<String, String> = "2" to "$0.96",
) {
    // One HazeState ties the background image, as hazeSource, to the features header's hazeEffect;
    // it is also handed to CloseButton.
    val hazeState = remember { HazeState() }
    // Every child below is themed by this remembered instance.
    val defaultTheme = remember { DefaultAppTheme() }
    val systemUiController = rememberSystemUiController()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on planType because planType is a plain parameter, not state. Without the key, the
    // remembered lambda would keep comparing the first planType it captured.
    val isProPlan by remember(planType) { derivedStateOf { planType == SubscriptionPlanType.PRO } }

    // system bar colors are reapplied every time the screen resumes
    DisposableEffect(lifecycle) {
        // Only ON_RESUME is handled. addObserver replays events up to the current state, so on a
        // screen that is already resumed the bar colors are set at once. They are set again each
        // time the screen returns to the foreground.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    systemUiController.setStatusBarColor(Color.Transparent, darkIcons = false)
                    systemUiController.setNavigationBarColor(Color(0xFF05070E), darkIcons = false)
                }
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        // Removal when the lifecycle changes or the screen leaves composition stops the observer
        // from recoloring the bars for screens shown later.
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }

    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF05070E))
    ) {
        // Positioning runs from the bottom up: the footer sits on the parent bottom, then the
        // button, footnote, products and features each sit above the next. Only the image and top
        // bar hang from the top.
        val (image, gradient, topBar, features, products, footnote, button, footer, overlay) = createRefs()

        Image(
            painter = painterResource(defaultTheme.backgroundImage),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .hazeSource(hazeState)
                .constrainAs(image) {
                    top.linkTo(parent.top)
                },
            contentScale = ContentScale.FillWidth,
        )

        // Dark backdrop spanning from the top of the features card to the bottom of the button.
        // fillToConstraints makes its height follow those two anchors.
        Box(
            modifier = Modifier.constrainAs(gradient) {
                top.linkTo(features.top)
                bottom.linkTo(button.bottom)
                height = Dimension.fillToConstraints
            }
        ) {
            // Compose resolves startY at infinity to the box height, so the colors run bottom to
            // top: the first at the bottom edge, the last at the top.
            Spacer(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(Color(0xFF05070E), Color(0xFF05070E), Color(0x1A05070E)),
                            startY = Float.POSITIVE_INFINITY,
                            endY = 0f,
                            tileMode = TileMode.Clamp,
                        )
                    )
            )
        }

        // statusBarsPadding keeps the buttons clear of the transparent status bar set in the
        // resume handler.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .constrainAs(topBar) {
                    top.linkTo(parent.top)
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // showHeader and showPro hide each button on its own. With SpaceBetween, a lone close
            // button moves to the start.
            if (showHeader) {
                IconButton(onClick = onTerms) {
                    Icon(
                        imageVector = ImageVector.vectorResource(defaultTheme.backIcon),
                        contentDescription = null,
                    )
                }
            }
            if (showPro) {
                CloseButton(hazeState = hazeState, onClick = onPrivacy)
            }
        }

        Test36FeaturesPlate(
            theme = defaultTheme,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.gapMedium)
                .constrainAs(features) {
                    top.linkTo(topBar.bottom)
                    // Linked at both top and bottom with no explicit height, so the card is
                    // centred in the space between the top bar and the product row.
                    bottom.linkTo(products.top, margin = if (isPro) Dimens.gapLarge else Dimens.gapMedium)
                },
            showHeader = isProPlan,
            highlighted = isPro,
            hazeState = hazeState,
            onFeatureSelected = onPlanSelected,
        )

        // Every branch constrains its row to the same products ref, so the features card and
        // footnote stay linked whichever row is shown. Only the BASIC and PRO branches bound the
        // row with IntrinsicSize.Min.
        when (planType) {
            SubscriptionPlanType.BASIC -> ProductsRowBasic(
                theme = defaultTheme,
                title = subtitle,
                onClick = onProductClick,
                subtitle = title,
                monthly = monthly,
                weekly = weekly,
                lifetime = lifetime,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min)
                    .padding(horizontal = Dimens.gapMedium)
                    .constrainAs(products) {
                        bottom.linkTo(footnote.top, margin = if (isPro) Dimens.gapLarge else Dimens.gapMedium)
                    },
            )
            // The screen's weekly and lifetime pairs fill the three-month and annual plates.
            SubscriptionPlanType.PRO -> ProductsRowPro(
                theme = defaultTheme,
                title = subtitle,
                onClick = onProductClick,
                subtitle = title,
                monthly = monthly,
                threeMonth = weekly,
                annual = lifetime,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min)
                    .padding(horizontal = Dimens.gapMedium)
                    .constrainAs(products) {
                        bottom.linkTo(footnote.top, margin = if (isPro) Dimens.gapLarge else Dimens.gapMedium)
                    },
            )
            else -> ProductsRowDefault(
                defaultTheme,
                subtitle,
                onProductClick,
                title,
                monthly,
                weekly,
                lifetime,
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.gapMedium)
                    .constrainAs(products) {
                        bottom.linkTo(footnote.top, margin = if (isPro) Dimens.gapLarge else Dimens.gapMedium)
                    },
            )
        }

        ProductsFootnote(
            defaultTheme,
            Modifier
                .padding(horizontal = Dimens.gapMedium)
                .constrainAs(footnote) {
                    bottom.linkTo(button.top, margin = if (isPro) Dimens.gapLarge else Dimens.gapMedium)
                },
        )

        // defaultMinSize sets only a floor, so longer content can still make the button taller
        // than the isPro-based minimum.
        PrimaryButton(
            stringResource(R.string.primary_button),
            onRestore,
            Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = if (isPro) Dimens.buttonHeightLarge else Dimens.buttonHeightSmall)
                .padding(horizontal = Dimens.gapMedium)
                .constrainAs(button) {
                    bottom.linkTo(footer.top, margin = if (isPro) Dimens.gapLarge else Dimens.gapMedium)
                },
        )

        // navigationBarsPadding keeps the footer clear of the navigation bar that the resume
        // handler colors.
        SubscriptionFooter(
            defaultTheme,
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = Dimens.gapMedium)
                .constrainAs(footer) {
                    bottom.linkTo(parent.bottom, margin = if (isPro) Dimens.gapLarge else Dimens.gapMedium)
                },
            showBasic,
            onPrimary,
            onSecondary,
            onTertiary,
        )

        // Only the bottom is linked, to the button's top, so the message appears just above the
        // button. The default SnackbarState is visible, and showing or hiding animates whenever
        // the caller changes isVisible.
        AnimatedVisibility(
            visible = snackbar.isVisible,
            modifier = Modifier.constrainAs(overlay) {
                bottom.linkTo(button.top)
            },
        ) {
            Text(
                text = snackbar.message,
                color = colorResource(defaultTheme.centralTitleColor),
            )
        }
    }
}
