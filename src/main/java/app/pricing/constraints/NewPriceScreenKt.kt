/*
 * Renders a full-screen pricing page in Compose, along with the plates it is built from: a top
 * bar, a blurred feature card, a row of three selectable product plates, a store note, a continue
 * button and a legal footer. NewPriceScreen owns one HazeState. The background image registers as
 * its source, and BlurButton and GetFullAccessPlate draw blurred copies of it, so they only blur
 * when handed that same state. Products arrive as (id, price) pairs through ProductsRow, which
 * marks a plate selected when its id equals the selected id and reports the tapped plate's id back
 * through onClick. ProductsRowVea13 with NewProductPlateVea13 forms an alternative product row,
 * and ChooseYourFreeTrialPlate renders a trial timeline card.
 */
package app.pricing.constraints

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.components.GradientButton
import app.components.LegalFooter
import app.constants.ConstantsImpl
import app.settings2.background as resourceBackground
import app.res.ResourceColors
import app.res.ResourceIds
import app.compose.view.PlateShape
import theme.AppTheme
import app.theme4.SnackbarState as BannerState
import app.theme4.BorderWidth
import app.theme4.ButtonHeightLarge
import app.theme4.ButtonHeightSmall
import app.theme4.CornerRadius
import app.theme4.FontSizeCaption
import app.theme4.LetterSpacingCaption
import app.theme4.LineHeightCaption
import app.theme4.SpacingL
import app.theme4.SpacingM
import app.theme4.SpacingS
import app.theme4.SpacingSection
import app.theme4.SpacingTop
import app.theme4.SpacingXl
import app.theme4.SpacingXs
import app.trial.TrialTimeline
import app.trial.TrialTimelineCompact
import locals.LocalAppFontFamily
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.materials.ExperimentalHazeMaterialsApi
import dev.chrisbanes.haze.materials.HazeMaterials
import unnamed.BadgeText
import unnamed.BodyText
import unnamed.CaptionText
import unnamed.HeadlineText
import unnamed.LabelText
import unnamed.TitleText

/**
 * Shows a label over a frosted patch: hazeEffect blurs whatever was registered with hazeSource on
 * the same HazeState and tints it with the thin material over 0xFF05070E. The default state is
 * created here and no hazeSource in this function uses it, so callers that want the blur pass the
 * screen's state, as NewPriceScreen does. Clip comes before hazeEffect so the blur is cut to the
 * rounded corners.
 */
@OptIn(ExperimentalHazeMaterialsApi::class)
@Composable
fun BlurButton(
    text: String = stringResource(ResourceIds.blurButtonLabel),
    hazeState: HazeState = remember { HazeState() },
    onClick: () -> Unit,
) {
    BodyText(
        text = text,
        color = Color(0x80FFFFFF),
        modifier = Modifier
            .clip(RoundedCornerShape(CornerRadius))
            .hazeEffect(state = hazeState, style = HazeMaterials.thin(Color(0xFF05070E)))
            .padding(horizontal = SpacingM, vertical = SpacingS)
            .background(color = Color.Transparent, shape = RoundedCornerShape(CornerRadius))
            .clickable(onClick = onClick),
    )
}

/**
 * Draws the wider middle product plate with a red badge above it. A tap calls onClick with badge,
 * not title. In ProductsRow, badge is the product id, and title is the discount, which only feeds
 * the default badgeText through ResourceIds.discountBadge. isSelected picks both the gradient and
 * the checked or unchecked icon.
 */
@Composable
fun CentralProductPlate(
    appTheme: AppTheme = ConstantsImpl(),
    isSelected: Boolean = false,
    title: String = "80%",
    subtitle: String = "Text",
    price: String = "Sub Text",
    period: String = "\$1.15/Haftal\u0131k",
    badge: String = "11",
    modifier: Modifier = Modifier,
    badgeText: String = stringResource(ResourceIds.discountBadge, title),
    isHighlighted: Boolean = true,
    onClick: (String) -> Unit = {},
) {
    // Rebuilt only when badge or onClick changes, so clickable keeps the same lambda across other
    // recompositions.
    val onPlateClick = remember(badge, onClick) { { onClick(badge) } }
    val fontFamily = LocalAppFontFamily.current

    Box(
        modifier = modifier.clickable(onClick = onPlateClick),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Selected plates use a fixed blue gradient, while unselected ones read their two colors
        // from color resources.
        val gradient = if (isSelected) {
            listOf(Color(0xFF2A3C75), Color(0xFF131B33))
        } else {
            listOf(
                colorResource(ResourceColors.plateGradientStart),
                colorResource(ResourceColors.plateGradientEnd),
            )
        }

        // isHighlighted puts fillMaxHeight first, so the plate stretches to its parent's height.
        // The outer padding(top = SpacingTop) lies outside the gradient and border, leaving a gap
        // above the plate for the badge.
        Column(
            modifier = (if (isHighlighted) Modifier.fillMaxHeight() else Modifier)
                .fillMaxWidth()
                .padding(top = SpacingTop)
                .background(brush = Brush.verticalGradient(gradient), shape = PlateShape)
                .border(BorderWidth, Color(0x0DFFFFFF), PlateShape)
                .padding(start = SpacingS, top = SpacingXl, end = SpacingS, bottom = SpacingL),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            TitleText(
                text = subtitle,
                color = colorResource(appTheme.primaryTextColor()),
                textAlign = TextAlign.Center,
            )
            // The price uses a plain Text with an explicit style: caption size, letter spacing and
            // line height, bold, in the font from LocalAppFontFamily.
            Text(
                text = price,
                style = TextStyle(
                    color = Color(0xFFDDE6FF),
                    fontSize = FontSizeCaption,
                    fontWeight = FontWeight.Bold,
                    fontFamily = fontFamily,
                    letterSpacing = LetterSpacingCaption,
                    textAlign = TextAlign.Center,
                    lineHeight = LineHeightCaption,
                ),
            )
            Spacer(Modifier.height(SpacingM))
            // The period string is inserted into the pricePerPeriod resource, and ProductsRow
            // passes the first product's price here.
            CaptionText(
                text = stringResource(ResourceIds.pricePerPeriod, period),
                color = Color(0xFFDDE6FF),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(SpacingM))
            // Tint Unspecified draws the vector in its own colors; the same pattern is used for
            // every check icon in this file.
            Icon(
                imageVector = ImageVector.vectorResource(
                    if (isSelected) appTheme.checkedIcon() else appTheme.uncheckedIcon(),
                ),
                contentDescription = "",
                tint = Color.Unspecified,
            )
        }

        // Drawn after the column, so it is painted on top. Both children are aligned top-center in
        // the Box, so the badge sits in the SpacingTop gap and overlaps the plate's upper edge.
        BadgeText(
            text = badgeText,
            modifier = Modifier
                .background(Color(0xFFE64E4E), RoundedCornerShape(CornerRadius))
                .padding(horizontal = SpacingXs, vertical = SpacingS),
        )
    }
}

/**
 * Frosted card with a title over a trial timeline. isSelected swaps the full TrialTimeline, which
 * receives title as its date text, for TrialTimelineCompact, which gets only the theme. The outer
 * column clips to a rounded shape before the border and haze, so the blur, border and inner card
 * share the same corners.
 */
@OptIn(ExperimentalHazeMaterialsApi::class)
@Composable
fun ChooseYourFreeTrialPlate(
    appTheme: AppTheme = ConstantsImpl(),
    modifier: Modifier = Modifier.fillMaxWidth(),
    hazeState: HazeState = remember { HazeState() },
    isSelected: Boolean = false,
    title: String = "12 June",
) {
    // Remembered so one shape instance serves the clip, the border and the inner card background.
    val shape = remember { RoundedCornerShape(CornerRadius) }

    Column(
        modifier = modifier
            .clip(shape)
            .border(BorderWidth, Color(0x1AFFFFFF), shape)
            .hazeEffect(state = hazeState, style = HazeMaterials.thin(Color(0xFF05070E))),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(SpacingM))
            if (isSelected) {
                TitleText(
                    text = stringResource(ResourceIds.chooseFreeTrialTitle),
                    color = colorResource(appTheme.primaryTextColor()),
                    fontSize = 24.sp,
                    textAlign = TextAlign.Center,
                )
            } else {
                TitleText(
                    text = stringResource(ResourceIds.chooseFreeTrialTitle),
                    color = colorResource(appTheme.primaryTextColor()),
                    fontSize = 24.sp,
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(Modifier.height(SpacingSection))
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colorResource(appTheme.cardBackgroundColor()), shape)
                .padding(SpacingL),
        ) {
            if (isSelected) {
                TrialTimelineCompact(appTheme)
            } else {
                TrialTimeline(appTheme, title)
            }
        }
    }
}

/**
 * Frosted card with a centered headline above four feature rows. The outer column blurs content
 * registered with hazeState, so the background image shows through behind the headline. The rows
 * sit on the opaque cardBackgroundColor.
 */
@OptIn(ExperimentalHazeMaterialsApi::class)
@Composable
fun GetFullAccessPlate(
    appTheme: AppTheme = ConstantsImpl(),
    modifier: Modifier = Modifier.fillMaxWidth(),
    hazeState: HazeState = remember { HazeState() },
) {
    val shape = remember { RoundedCornerShape(CornerRadius) }

    Column(
        modifier = modifier
            .clip(shape)
            .border(BorderWidth, Color(0x1AFFFFFF), shape)
            .hazeEffect(state = hazeState, style = HazeMaterials.thin(Color(0xFF05070E))),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(SpacingL))
            HeadlineText(
                text = stringResource(ResourceIds.fullAccessTitle),
                color = colorResource(appTheme.primaryTextColor()),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(SpacingL))
        }

        // This inner column fills the width and paints the card color in the same rounded shape,
        // covering the blur under the rows.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colorResource(appTheme.cardBackgroundColor()), shape)
                .padding(SpacingL),
        ) {
            GetFullAccessPlateRow(
                text = stringResource(ResourceIds.fullAccessFeatureOne),
                appTheme = appTheme,
            )
            // Rows are separated by SpacingXs, with no spacer after the fourth.
            Spacer(Modifier.height(SpacingXs))

            GetFullAccessPlateRow(
                text = stringResource(ResourceIds.fullAccessFeatureTwo),
                appTheme = appTheme,
            )
            Spacer(Modifier.height(SpacingXs))

            GetFullAccessPlateRow(
                text = stringResource(ResourceIds.fullAccessFeatureThree),
                appTheme = appTheme,
            )
            Spacer(Modifier.height(SpacingXs))

            GetFullAccessPlateRow(
                text = stringResource(ResourceIds.fullAccessFeatureFour),
                appTheme = appTheme,
            )
        }
    }
}

/**
 * One feature line: the checked icon tinted with checkTint, followed by the text. The text takes
 * weight 1f, so it wraps inside the width left after the icon instead of widening the row. The
 * long default text exercises that wrapping.
 */
@Composable
fun GetFullAccessPlateRow(
    text: String = "example text for testing scalability of a row contain large objects",
    appTheme: AppTheme = ConstantsImpl(),
) {
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(appTheme.checkedIcon()),
            contentDescription = "",
            tint = colorResource(ResourceColors.checkTint),
        )
        BodyText(
            text = text,
            color = colorResource(appTheme.primaryTextColor()),
            modifier = Modifier
                .weight(1f)
                .padding(start = SpacingXs),
        )
    }
}

/**
 * Assembles the page in a ConstraintLayout stacked upward from the bottom: footer on the parent
 * bottom, continue button above the footer, store note above the button, products above the note.
 * isTallLayout picks the larger gap at each link and a taller minimum button height. Children are
 * styled with a remembered ConstantsImpl, and appTheme is read only for the system bar color
 * restored on dispose.
 */
@Composable
fun NewPriceScreen(
    appTheme: AppTheme = ConstantsImpl(),
    isTallLayout: Boolean = true,
    showRestore: Boolean = true,
    showBlurButton: Boolean = true,
    showCloseButton: Boolean = true,
    discount: String = "80%",
    selectedProductId: String = "2",
    onTermsClick: () -> Unit = {},
    onPrivacyClick: () -> Unit = {},
    onRestoreClick: () -> Unit = {},
    onContinueClick: () -> Unit = {},
    onCloseClick: () -> Unit = {},
    onBlurButtonClick: () -> Unit = {},
    onProductClick: (String) -> Unit = {},
    bannerState: BannerState = BannerState(true, stringResource(ResourceIds.bannerText)),
    firstProduct: Pair<String, String> = "2" to "\$0.96",
    secondProduct: Pair<String, String> = "2" to "\$0.96",
    thirdProduct: Pair<String, String> = "2" to "\$0.96",
) {
    // Shared by the background image (source) and by the blur button and feature card (effects);
    // one instance must reach all three for the blur to show the image.
    val hazeState = remember { HazeState() }
    val context = LocalContext.current
    // Remembered once, so every child gets the same ConstantsImpl for the life of this
    // composition.
    val constants = remember { ConstantsImpl() }
    val systemUiController = rememberSystemUiController()
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // Re-apply the dark system bar colors every time the screen resumes
    DisposableEffect(lifecycle) {
        // Adding an observer to a lifecycle that is already resumed delivers ON_RESUME right away,
        // so the colors also apply on first composition, not only after returning to the screen.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    // A transparent status bar with light icons lets the background image run
                    // under it. The navigation bar gets the same near-black as the screen
                    // background, with contrast enforcement off so the system adds no scrim of its
                    // own.
                    systemUiController.setStatusBarColor(Color.Transparent, darkIcons = false)
                    systemUiController.setNavigationBarColor(
                        Color(0xFF05070E),
                        darkIcons = false,
                        navigationBarContrastEnforced = false,
                    )
                }
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        // Runs when the screen leaves composition or the lifecycle changes. The observer is
        // removed first so a later resume cannot repaint the bars, then both bars return to the
        // theme's systemBarsColor.
        onDispose {
            lifecycle.removeObserver(observer)
            systemUiController.setSystemBarsColor(
                Color(ContextCompat.getColor(context, appTheme.systemBarsColor())),
            )
        }
    }

    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF05070E)),
    ) {
        // These are only names until constrainAs binds each to a child below. Links may point to
        // refs bound later, such as gradient to fullAccess and continueButton.
        val (backgroundImage, gradient, topBar, fullAccess, products, secured, continueButton, footer, banner) =
            createRefs()

        // Pinned to the top at full width. FillBounds stretches the image to its bounds without
        // keeping the aspect ratio, and hazeSource registers it as the content the blur effects
        // sample.
        Image(
            painter = painterResource(constants.backgroundImage()),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .hazeSource(state = hazeState)
                .constrainAs(backgroundImage) {
                    top.linkTo(parent.top)
                },
            contentScale = ContentScale.FillBounds,
        )

        // Spans from the top of the feature card to the bottom of the continue button across the
        // full width. fillToConstraints makes the box take exactly that area, darkening the image
        // behind the controls.
        Box(
            modifier = Modifier.constrainAs(gradient) {
                top.linkTo(fullAccess.top)
                bottom.linkTo(continueButton.bottom)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                width = Dimension.fillToConstraints
                height = Dimension.fillToConstraints
            },
        ) {
            // With startY at infinity and endY at 0, the gradient runs from the bottom edge up.
            // With three evenly spaced stops, the lower half is fully opaque and the upper half
            // fades to 0x1A alpha at the top. Clamp holds the end colors outside that range.
            Spacer(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(Color(0xFF05070E), Color(0xFF05070E), Color(0x1A05070E)),
                            startY = Float.POSITIVE_INFINITY,
                            endY = 0f,
                            tileMode = TileMode.Clamp,
                        ),
                    ),
            )
        }

        // statusBarsPadding keeps the buttons below the transparent status bar set by the resume
        // observer.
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
            // Without a close button, a weighted spacer fills the start, so the blur button still
            // lands at the end; with one, SpaceBetween separates the two.
            if (showCloseButton) {
                IconButton(onClick = onCloseClick) {
                    Icon(
                        imageVector = ImageVector.vectorResource(constants.closeIcon()),
                        contentDescription = null,
                        tint = Color.Unspecified,
                    )
                }
            } else {
                Spacer(Modifier.weight(1f))
            }

            if (showBlurButton) {
                BlurButton(
                    hazeState = hazeState,
                    onClick = onBlurButtonClick,
                )
            }
        }

        GetFullAccessPlate(
            appTheme = constants,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SpacingL)
                .padding(top = SpacingM)
                .constrainAs(fullAccess) {
                    top.linkTo(topBar.bottom)
                    // Because both top and bottom are linked and the height wraps its content, the
                    // card is centered in the space between the top bar and the products rather
                    // than sticking to either.
                    bottom.linkTo(products.top, margin = if (isTallLayout) SpacingL else SpacingM)
                },
            hazeState = hazeState,
        )

        // selectedProductId becomes ProductsRow's title, which each plate compares with its own id
        // to decide selection. discount becomes its subtitle, which ends up in the central plate's
        // badge. Only the bottom is linked, so the chain below sets the row's height position.
        ProductsRow(
            appTheme = constants,
            title = selectedProductId,
            onClick = onProductClick,
            subtitle = discount,
            first = firstProduct,
            second = secondProduct,
            third = thirdProduct,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SpacingL)
                .constrainAs(products) {
                    bottom.linkTo(secured.top, margin = if (isTallLayout) SpacingL else SpacingM)
                },
        )

        SecuredByPlayStore(
            appTheme = constants,
            modifier = Modifier
                .padding(horizontal = SpacingL)
                .constrainAs(secured) {
                    bottom.linkTo(continueButton.top, margin = if (isTallLayout) SpacingM else SpacingS)
                },
        )

        // defaultMinSize sets only a floor, ButtonHeightLarge or ButtonHeightSmall by
        // isTallLayout, so the button can still grow with its content.
        GradientButton(
            stringResource(ResourceIds.continueButtonText),
            constants,
            textColor = Color.White,
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = if (isTallLayout) ButtonHeightLarge else ButtonHeightSmall)
                .padding(horizontal = SpacingL)
                .constrainAs(continueButton) {
                    bottom.linkTo(footer.top, margin = if (isTallLayout) SpacingM else SpacingS)
                },
            shape = PlateShape,
            onClick = onContinueClick,
        )

        // navigationBarsPadding keeps the footer above the navigation bar, and the margin to the
        // parent bottom is added on top of that inset.
        LegalFooter(
            constants,
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = SpacingL)
                .constrainAs(footer) {
                    bottom.linkTo(parent.bottom, margin = if (isTallLayout) SpacingM else SpacingS)
                },
            showRestore,
            onTermsClick,
            onPrivacyClick,
            onRestoreClick,
        )

        // Appears and disappears with AnimatedVisibility's default enter and exit animations as
        // bannerState.show changes; the default state starts it visible. Its bottom meets the
        // continue button's top with no margin.
        AnimatedVisibility(
            visible = bannerState.show,
            modifier = Modifier.constrainAs(banner) {
                bottom.linkTo(continueButton.top)
            },
        ) {
            CaptionText(
                text = bannerState.message,
                color = colorResource(constants.primaryTextColor()),
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Side product plate. A tap reports title, which ProductsRow fills with the product id. The
 * description, the caption and the checked or unchecked icon follow below the heading.
 */
@Composable
fun NewProductPlate(
    appTheme: AppTheme = ConstantsImpl(),
    title: String = "test product",
    isSelected: Boolean = true,
    count: Int = -1,
    subtitle: String = "Title",
    description: String = "Subtitle",
    caption: String = "capture",
    modifier: Modifier = Modifier,
    onClick: (String) -> Unit = {},
) {
    val fontFamily = LocalAppFontFamily.current
    // Rebuilt only when title or onClick changes. Both the Box and the inner Column use it, so a
    // tap on either reports the same id.
    val onPlateClick = remember(title, onClick) { { onClick(title) } }

    Box(
        modifier = modifier.clickable(onClick = onPlateClick),
        contentAlignment = Alignment.TopCenter,
    ) {
        val gradient = if (isSelected) {
            listOf(Color(0xFF2A3C75), Color(0xFF131B33))
        } else {
            listOf(
                colorResource(ResourceColors.plateGradientStart),
                colorResource(ResourceColors.plateGradientEnd),
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onPlateClick)
                .background(brush = Brush.verticalGradient(gradient), shape = PlateShape)
                .border(BorderWidth, colorResource(ResourceColors.plateBorder), PlateShape)
                .padding(horizontal = SpacingS, vertical = SpacingXs),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // count acts only as a flag: any value other than -1 replaces the subtitle with the
            // theme's product icon. ProductsRow passes appTheme.productIcon() for the left plate,
            // while the right plate keeps -1 and shows its subtitle.
            if (count != -1) {
                Icon(
                    imageVector = ImageVector.vectorResource(appTheme.productIcon()),
                    contentDescription = "",
                    tint = Color.Unspecified,
                )
            } else {
                TitleText(
                    text = subtitle,
                    color = colorResource(appTheme.productTextColor()),
                    textAlign = TextAlign.Center,
                )
            }

            Text(
                text = description,
                style = TextStyle(
                    color = colorResource(appTheme.productTextColor()),
                    fontSize = FontSizeCaption,
                    fontWeight = FontWeight.Bold,
                    fontFamily = fontFamily,
                    letterSpacing = LetterSpacingCaption,
                    textAlign = TextAlign.Center,
                    lineHeight = LineHeightCaption,
                ),
            )
            Spacer(Modifier.height(SpacingM))
            CaptionText(
                text = caption,
                color = colorResource(appTheme.secondaryTextColor()),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(SpacingM))
            Icon(
                imageVector = ImageVector.vectorResource(
                    if (isSelected) appTheme.checkedIcon() else appTheme.uncheckedIcon(),
                ),
                contentDescription = "",
                tint = Color.Unspecified,
            )
        }
    }
}

/**
 * Variant plate with an optional header band, a discount badge or a fading divider, and a check
 * icon at the bottom. isBold adds the header label, isEnabled swaps the divider for the badge, and
 * isCompact replaces the fixed gap above the icon with a weighted spacer. The caller's modifier
 * goes straight onto the column, with no outer Box.
 */
@Composable
fun NewProductPlateVea13(
    appTheme: AppTheme = ConstantsImpl(),
    title: String = "test product",
    isSelected: Boolean = true,
    isEnabled: Boolean = false,
    isBold: Boolean = true,
    isCompact: Boolean = false,
    count: Int = -1,
    subtitle: String = "Title",
    description: String = "Subtitle",
    caption: String = "capture",
    modifier: Modifier = Modifier,
    onClick: (String) -> Unit = {},
) {
    val fontFamily = LocalAppFontFamily.current
    // A tap reports title, which ProductsRowVea13 fills with the product id.
    val onPlateClick = remember(title) { { onClick(title) } }

    val gradient = if (isSelected) {
        listOf(Color(0xFF2A3C75), Color(0xFF131B33))
    } else {
        listOf(
            colorResource(ResourceColors.plateGradientStart),
            colorResource(ResourceColors.plateGradientEnd),
        )
    }

    // background draws the gradient in the plate shape itself, and the clip that follows cuts the
    // header band and the children to the same corners.
    Column(
        modifier = modifier
            .clickable(onClick = onPlateClick)
            .background(brush = Brush.verticalGradient(gradient), shape = PlateShape)
            .clip(PlateShape)
            .border(BorderWidth, colorResource(ResourceColors.plateBorder), PlateShape),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The full-width header band is painted through resourceBackground with
        // ResourceColors.headerBackground and sits above the content column.
        if (isBold) {
            LabelText(
                text = stringResource(ResourceIds.productHeader),
                color = Color.White,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .resourceBackground(ResourceColors.headerBackground)
                    .padding(vertical = SpacingS),
            )
        }

        // SpaceBetween spreads the upper text group, the badge or divider, and the caption group
        // apart whenever the column has spare height.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SpacingS),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(Modifier.height(SpacingXs))
                if (count != -1) {
                    Icon(
                        imageVector = ImageVector.vectorResource(appTheme.productIcon()),
                        contentDescription = "",
                        tint = Color.Unspecified,
                    )
                } else {
                    TitleText(
                        text = subtitle,
                        color = colorResource(appTheme.productTextColor()),
                        textAlign = TextAlign.Center,
                    )
                }

                Text(
                    text = description,
                    style = TextStyle(
                        color = colorResource(appTheme.productTextColor()),
                        fontSize = FontSizeCaption,
                        fontWeight = FontWeight.Bold,
                        fontFamily = fontFamily,
                        letterSpacing = LetterSpacingCaption,
                        textAlign = TextAlign.Center,
                        lineHeight = LineHeightCaption,
                    ),
                )
            }

            // Transparent, 30% white, transparent, so the divider fades in from both ends. It is
            // remembered without keys because the colors are constants.
            val dividerColors = remember {
                listOf(
                    Color.White.copy(alpha = 0f),
                    Color.White.copy(alpha = 0.3f),
                    Color.White.copy(alpha = 0f),
                )
            }

            // isEnabled puts a red discount badge between the two groups, padded by SpacingXs
            // above and below. Otherwise a divider takes its place with 17.dp on each side.
            if (isEnabled) {
                Spacer(Modifier.height(SpacingXs))
                BadgeText(
                    text = stringResource(ResourceIds.discountLabel, "90%"),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .background(Color(0xFFE64E4E), PlateShape)
                        .padding(horizontal = SpacingXs, vertical = SpacingS),
                )
                Spacer(Modifier.height(SpacingXs))
            } else {
                Spacer(Modifier.height(17.dp))
                // The Divider's own color is transparent, so only the gradient background behind
                // it shows.
                Divider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(brush = Brush.horizontalGradient(dividerColors)),
                    color = Color.Transparent,
                )
                Spacer(Modifier.height(17.dp))
            }

            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CaptionText(
                    text = caption,
                    color = colorResource(appTheme.secondaryTextColor()),
                    textAlign = TextAlign.Center,
                )
                // A weighted spacer takes whatever height this column has left, pushing the check
                // icon down. ProductsRowVea13 uses it on plates stretched to a shared height.
                if (isCompact) {
                    Spacer(Modifier.weight(1f))
                } else {
                    Spacer(Modifier.height(SpacingXs))
                }
                Icon(
                    imageVector = ImageVector.vectorResource(
                        if (isSelected) appTheme.checkedIcon() else appTheme.uncheckedIcon(),
                    ),
                    contentDescription = "",
                    modifier = Modifier.padding(vertical = SpacingXs),
                    tint = Color.Unspecified,
                )
            }
        }
    }
}

/**
 * Lays out three plates in the order second, first, third, so first sits in the middle as the
 * CentralProductPlate. Each pair is (id, price): the id is what a tap reports and what title is
 * compared with, so pairs sharing an id, like the identical defaults, are selected together.
 * Weights 1, 1.12 and 1 give the middle plate about 36% of the width (1.12 / 3.12) and each side
 * about 32%.
 */
@Composable
fun ProductsRow(
    appTheme: AppTheme = ConstantsImpl(),
    title: String = "2",
    onClick: (String) -> Unit = {},
    subtitle: String = "80%",
    first: Pair<String, String> = "2" to "\$0.96",
    second: Pair<String, String> = "2" to "\$0.96",
    third: Pair<String, String> = "2" to "\$0.96",
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only second's id is used by this plate. Its subtitle and description both come from
        // productPeriod, and its caption from a fixed resource.
        NewProductPlate(
            title = second.first,
            count = appTheme.productIcon(),
            subtitle = stringResource(ResourceIds.productPeriod),
            description = stringResource(ResourceIds.productPeriod),
            caption = stringResource(ResourceIds.productCaption),
            isSelected = title == second.first,
            modifier = Modifier
                .weight(1f)
                .padding(end = SpacingXs),
            onClick = onClick,
        )

        // title receives the discount, which feeds the badge text, while badge receives the id,
        // which the click reports. isHighlighted false keeps the plate at its content height, so
        // the Row's CenterVertically alignment applies.
        CentralProductPlate(
            appTheme = appTheme,
            isSelected = title == first.first,
            title = subtitle,
            subtitle = "1",
            price = stringResource(ResourceIds.centralProductSubtitle),
            period = first.second,
            badge = first.first,
            modifier = Modifier.weight(1.12f),
            isHighlighted = false,
            onClick = onClick,
        )

        // count stays -1, so this plate shows its subtitle, and third's price is inserted into
        // pricePerPeriod for the caption.
        NewProductPlate(
            title = third.first,
            isSelected = title == third.first,
            subtitle = "1",
            description = stringResource(ResourceIds.thirdProductSubtitle),
            caption = stringResource(ResourceIds.pricePerPeriod, third.second),
            modifier = Modifier
                .weight(1f)
                .padding(start = SpacingXs),
            onClick = onClick,
        )
    }
}

/**
 * Alternative three-plate row. second sits on the left at weight 1.12, and an inner Row of weight
 * 2 holds first and third at weight 1 each. That gives the left plate about 36% of the width and
 * the others about 32% each. Plates align at their bottoms, the left plate turns its header off,
 * and only first shows the discount badge.
 */
@Composable
fun ProductsRowVea13(
    appTheme: AppTheme = ConstantsImpl(),
    title: String = "2",
    onClick: (String) -> Unit = {},
    first: Pair<String, String> = "2" to "\$0.96",
    second: Pair<String, String> = "2" to "\$0.96",
    third: Pair<String, String> = "2" to "\$0.96",
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Bottom,
    ) {
        NewProductPlateVea13(
            title = second.first,
            count = appTheme.productIcon(),
            subtitle = stringResource(ResourceIds.productPeriod),
            description = stringResource(ResourceIds.productPeriod),
            caption = stringResource(ResourceIds.productCaption),
            isSelected = title == second.first,
            isBold = false,
            modifier = Modifier
                .weight(1.12f)
                .padding(end = SpacingXs),
            onClick = onClick,
        )

        // IntrinsicSize.Min sizes this row to its children's minimum intrinsic height, and
        // fillMaxHeight on both plates stretches the shorter to match. This gives isCompact's
        // weighted spacer room to push the icons down.
        Row(
            modifier = Modifier
                .weight(2f)
                .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.Bottom,
        ) {
            NewProductPlateVea13(
                appTheme = appTheme,
                title = first.first,
                isSelected = title == first.first,
                isEnabled = true,
                isCompact = true,
                subtitle = "1",
                description = stringResource(ResourceIds.centralProductSubtitle),
                caption = stringResource(ResourceIds.pricePerPeriod, first.second),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                onClick = onClick,
            )

            NewProductPlateVea13(
                title = third.first,
                isSelected = title == third.first,
                isCompact = true,
                subtitle = "1",
                description = stringResource(ResourceIds.thirdProductSubtitle),
                caption = stringResource(ResourceIds.pricePerPeriod, third.second),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = SpacingXs)
                    .fillMaxHeight(),
                onClick = onClick,
            )
        }
    }
}

/**
 * Equal weighted spacers on both sides split the leftover width, so the store icon and the text
 * stay centered as one group whatever the text length.
 */
@Composable
fun SecuredByPlayStore(
    appTheme: AppTheme = ConstantsImpl(),
    modifier: Modifier = Modifier,
) {
    // fillMaxWidth is appended to the caller's modifier, so the row always spans its available
    // width for the centering spacers to work.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Spacer(Modifier.weight(1f))

        Image(
            painter = painterResource(appTheme.playStoreIcon()),
            contentDescription = "",
        )

        Spacer(Modifier.width(SpacingS))

        BodyText(
            text = stringResource(ResourceIds.securedByPlayStore),
            color = colorResource(appTheme.hintTextColor()),
        )

        Spacer(Modifier.weight(1f))
    }
}
