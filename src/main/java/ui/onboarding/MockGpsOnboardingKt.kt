/*
 * Builds a full-screen mock GPS onboarding screen with a radial-gradient background, a title, glow
 * shapes, a themed illustration, an info plate and a bottom button, all placed through
 * ConstraintLayout references. The stateless MockGpsOnboardingInternal does the drawing.
 * MockLocationOnboarding resolves the theme, view model, PlanFlow and navigator, builds the click
 * handler and passes it in. Spacing values come from Dimens through three helpers that choose
 * between landscape and portrait values. In one build flavor, the entry screen also writes an
 * elapsed-seconds value into AppFlags once it is resumed.
 */
package ui.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import androidx.compose.foundation.layout.systemBarsPadding
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import app.config.isFlavor
import app.ui.interactive.IntroInfoPlate
import app.ui.interactive.IntroTopText
import app.ui.interactive.RectangularButton
import app.constants.DefaultDialogModifier
import app.theme4.Dimens
import app.navigation2.FeatureNavigatorViewModel
import planflow.PlanFlow
import com.ralvidor.connect.R.color as AntivirusColors
import com.ralvidor.connect.R.string as ResourceIds
import theme.AppTheme
import locals.LocalAppTheme
import app.settings2.AppFlags
import util.dpToPx

/**
 * Stateless layout with no injected state, so every input comes from its three parameters.
 */
@Composable
internal fun MockGpsOnboardingInternal(
    theme: AppTheme = DefaultDialogModifier(),
    isLandscape: Boolean = false,
    onButtonClick: () -> Unit = {},
) {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    // The gradient center Offset is in pixels, so both screen dimensions are converted before
    // being halved to find the screen center.
    val screenWidthPx = config.screenWidthDp.dp.value.dpToPx(context)
    val screenHeightPx = config.screenHeightDp.dp.value.dpToPx(context)
    // These values are keyed on isLandscape, so they are only recomputed when that flag changes.
    // Their roles differ from their names: cardHeight is the title's top margin, titleSpacing is
    // the button height, and horizontalSpacing is the layout's bottom padding.
    val cardHeight by remember(isLandscape) { derivedStateOf { getTopOffset(isLandscape) } }
    val titleSpacing by remember(isLandscape) { derivedStateOf { getBottomOffset(isLandscape) } }
    val horizontalSpacing by remember(isLandscape) { derivedStateOf { getStartOffset(isLandscape) } }
    ConstraintLayout(
        modifier =
            Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            colorResource(theme.getBackgroundGradientStart()),
                            colorResource(theme.getBackgroundGradientEnd()),
                        ),
                        center = Offset(screenWidthPx / 2, screenHeightPx / 2),
                        radius = 440f.dpToPx(context),
                    ),
                )
                .padding(
                    start = Dimens.getHorizontalPadding(),
                    end = Dimens.getHorizontalPadding(),
                    bottom = horizontalSpacing,
                )
                .systemBarsPadding(),
    ) {
        // Each ref is tied to an element by constrainAs, not by its name. buttonRef and headerRef
        // are glow boxes, footerRef is the ellipse, infoRef is the image, chevronRef is the info
        // plate box and cardRef is the button.
        val (titleRef, cardRef, infoRef, buttonRef, headerRef, footerRef, chevronRef) = createRefs()

        IntroTopText(
            title = stringResource(ResourceIds.mock_gps_onboarding_title),
            caption = stringResource(ResourceIds.mock_gps_onboarding_subtitle),
            theme = theme,
            modifier = Modifier.constrainAs(titleRef) {
                top.linkTo(parent.top, margin = cardHeight)
            },
        )

        // A 180dp square whose gradient is centered at 90dp, 90dp, its middle, with an 80dp
        // radius. The glow therefore fades to transparent 10dp before every edge.
        Box(
            modifier = Modifier
                .size(180.dp, 180.dp)
                .background(
                    Brush.radialGradient(
                        colors = listOf(colorResource(theme.getGlowColor()), Color.Transparent),
                        center = Offset(90f.dpToPx(context), 90f.dpToPx(context)),
                        radius = 80f.dpToPx(context),
                    ),
                )
                .constrainAs(buttonRef) {
                    top.linkTo(infoRef.top)
                    end.linkTo(parent.end)
                },
        )

        Box(
            modifier = Modifier
                .size(180.dp, 180.dp)
                .background(
                    Brush.radialGradient(
                        colors = listOf(colorResource(theme.getGlowColor()), Color.Transparent),
                        center = Offset(90f.dpToPx(context), 90f.dpToPx(context)),
                        radius = 80f.dpToPx(context),
                    ),
                )
                .constrainAs(headerRef) {
                    // This is the same glow as the one above, but it sits on the start edge and
                    // 28dp lower, so the two glows do not line up.
                    top.linkTo(infoRef.top, margin = 28.dp)
                    start.linkTo(parent.start)
                },
        )

        // The 90dp corner radius is half the 180dp height, which clips the box into a stadium
        // shape. That shape is then rotated by 165 degrees. The gradient center at 190dp, 90dp is
        // the middle of the 380 by 180 box.
        Box(
            modifier = Modifier
                .size(380.dp, 180.dp)
                .rotate(165f)
                .clip(RoundedCornerShape(90.dp))
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            colorResource(theme.getEllipseGlowColor()),
                            colorResource(AntivirusColors.ellipse_gradient_second),
                            colorResource(AntivirusColors.ellipse_gradient_third),
                            colorResource(AntivirusColors.ellipse_gradient_fourth),
                            Color.Transparent,
                        ),
                        center = Offset(190f.dpToPx(context), 90f.dpToPx(context)),
                        radius = 180f.dpToPx(context),
                    ),
                )
                .constrainAs(footerRef) {
                    // Centering vertically on infoRef keeps the ellipse behind the illustration.
                    // It is declared before the Image, so it is drawn beneath it.
                    centerHorizontallyTo(parent)
                    centerVerticallyTo(infoRef)
                },
        )

        // The contentDescription is empty, so accessibility services get no label for this image.
        Image(
            painter = painterResource(
                if (isLandscape) theme.getOnboardingImageLandscape() else theme.getOnboardingImagePortrait(),
            ),
            contentDescription = "",
            modifier = Modifier.constrainAs(infoRef) {
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                // The image sits between the title's bottom and the button's top. With bias 0 it
                // stays at the top margin, and any leftover height goes below it.
                linkTo(
                    top = titleRef.bottom,
                    bottom = cardRef.top,
                    topMargin = Dimens.getStartOffsetLandscape(),
                    bottomMargin = Dimens.getIllustrationBottomMargin(),
                    bias = 0f,
                )
            },
        )

        // The box is full width and its bottom matches the image's bottom. Together with
        // BottomCenter alignment, this makes the info plate overlap the lower part of the
        // illustration.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(chevronRef) {
                    bottom.linkTo(infoRef.bottom)
                },
            contentAlignment = Alignment.BottomCenter,
        ) {
            IntroInfoPlate(
                theme = theme,
                text = ResourceIds.mock_gps_onboarding_info,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        RectangularButton(
            text = stringResource(ResourceIds.mock_gps_onboarding_button),
            theme = theme,
            backgroundColor = colorResource(theme.getSubtitleColor()),
            textColor = Color.White,
            modifier = Modifier
                .constrainAs(cardRef) {
                    // The button is pinned to the parent bottom, which already carries
                    // horizontalSpacing as padding. Its height comes from getBottomOffset.
                    bottom.linkTo(parent.bottom)
                }
                .fillMaxWidth()
                .height(titleSpacing),
            clickAction = onButtonClick,
        )
    }
}

/**
 * Each helper returns the Dimens landscape value when the flag is true, and the portrait value
 * otherwise.
 */
private fun getTopOffset(isLandscape: Boolean): Dp = if (isLandscape) Dimens.getTopOffsetLandscape() else Dimens.getTopOffsetPortrait()
private fun getBottomOffset(isLandscape: Boolean): Dp = if (isLandscape) Dimens.getBottomOffsetLandscape() else Dimens.getBottomOffsetPortrait()
private fun getStartOffset(isLandscape: Boolean): Dp = if (isLandscape) Dimens.getStartOffsetLandscape() else Dimens.getStartOffsetPortrait()

/**
 * Resolves defaults from the composition local and Koin. The router is looked up with both the key
 * and the qualifier "mock location", so it is that specific navigator instance.
 */
@Composable
fun MockLocationOnboarding(
    theme: AppTheme = LocalAppTheme.current,
    vm: MockGpsOnboardingViewModel = koinViewModel(),
    bouquet: PlanFlow = koinInject(),
    router: FeatureNavigatorViewModel = koinViewModel(key = "mock location", qualifier = named("mock location")),
) {
    // Lifecycle state is read as Compose state, so the LaunchedEffect below restarts on every
    // lifecycle transition.
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    // The lambda is remembered without keys. It keeps the vm, router and bouquet captured in the
    // first composition, even if different arguments arrive later.
    val onButtonClick: () -> Unit = remember {
        {
            vm.showLoading()
            // The destination route comes from the PlanFlow layout. popUpTo(0) inclusive clears
            // the back stack, so pressing back does not return to this screen.
            router.navigate(bouquet.getLayout().route()) {
                popUpTo(0) { inclusive = true }
            }
        }
    }

    // Once resumed, reports the seconds elapsed since the stored timestamp and clears it
    LaunchedEffect(lifecycleState) {
        // The effect does nothing unless both the flavor check and the resumed check pass.
        if (isFlavor("productionWithDebugPanel") && lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) {
            // A stored value of 0 means there is no timestamp, and resetting it to 0 afterwards
            // means each stored timestamp is reported only once. For example, a timestamp set 2500
            // ms earlier gives (2500) / 1000f = 2.5.
            if (AppFlags.getLastUpdateMillis() != 0L) {
                AppFlags.setDensity((System.currentTimeMillis() - AppFlags.getLastUpdateMillis()) / 1000f)
                AppFlags.setLastUpdateMillis(0L)
            }
        }
    }

    // isLandscape is fixed to false, so this entry point always uses the portrait dimensions and
    // the portrait image.
    MockGpsOnboardingInternal(
        theme = theme,
        isLandscape = false,
        onButtonClick = onButtonClick,
    )
}
