/*
 * Shows an intro screen that plays map and logo animations while a progress value advances, then
 * navigates once the view model emits a destination. IntroResultMapScreen collects progress,
 * location data and a finish signal from IpDataViewModel. It turns the location into a display
 * name and flag id and hands both to IntroResultMapContent. The content layers a background map
 * animation under a column holding the header, a logos animation and BottomProgressIndicator.
 * BottomProgressIndicator picks its title and subtitle from progress thresholds.
 */
package app.ui.common

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import app.theme4.Dimens.spacingXLarge as ContentVerticalPadding
import app.theme4.Dimens.spacingXXLarge as ExtendedBottomPadding
import app.theme4.Dimens.spacingLarge as FooterSpacerWidth
import app.theme4.Dimens.spacingTiny as IconTextSpacing
import app.theme4.Dimens.spacingLarge as ProgressSpacerWidth
import app.theme4.Dimens.spacingMedium as ScreenHorizontalPadding
import app.theme4.Dimens.spacingXXLarge as SectionHeight
import app.flags.CountryFlagResolver
import androidx.compose.ui.res.painterResource
import intro.navigation.IntroNavigationGraph
import locals.LocalAppTheme
import locals.LocalScreenWidthPx as LocalTextScale
import app.navigation2.FeatureNavigatorViewModel
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import app.res.AntivirusColors
import app.res.DrawableIds
import com.ralvidor.connect.R
import app.res.ResourceIds
import oz.CancelFlowRouteProvider
import animations.textContentTransform as fadeContentTransform
import unnamed.AppText
import app.settings2.background as backgroundColorRes
import app.settings2.dpToPx

/**
 * Fallback location for IntroResultMapContent: a display name paired with a drawable id for the
 * flag icon.
 */
private val defaultCity = "Kyiv, Ukraine" to R.drawable.ic_list_unknown

@Composable
fun IntroResultMapScreen(
    viewModel: IpDataViewModel = koinViewModel(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    routeProvider: CancelFlowRouteProvider = koinInject(),
) {
    val context = LocalContext.current
    val progressState by viewModel.progressValue.collectAsStateWithLifecycle()
    val priceState by viewModel.priceFlow.collectAsStateWithLifecycle()
    val destinationFlow = viewModel.onFinishAnimation
    // The initial value is empty, so the LaunchedEffect below does nothing until the flow emits a
    // non-empty string.
    val destinationState by destinationFlow.collectAsStateWithLifecycle("")

    // Keyed on priceState, so the pair is rebuilt for each new state. For example, city "Paris"
    // and country "France" give "Paris, France". An empty country gives "Paris", and an empty city
    // with country "France" gives ", France".
    val location by remember(priceState) {
        derivedStateOf {
            val city =
                if (priceState.city.isNotEmpty()) priceState.city else ""
            val nameWithCountry = if (priceState.country.isNotEmpty()) {
                "$city, ${priceState.country}"
            } else {
                city
            }
            val countryForFlag = priceState.countryForFlag
            // A resolver result of 0 becomes -1, which BottomProgressIndicator treats as "no flag"
            // and hides the icon.
            val flagId = CountryFlagResolver.getFlagResourceId(context, countryForFlag).takeIf { it != 0 }
            nameWithCountry to (flagId ?: -1)
        }
    }
    // Reruns whenever destinationState changes. Each non-empty value navigates to the price route
    // built with "INTRO", popping entries above the intro final-map route off the back stack.
    LaunchedEffect(destinationState) {
        if (destinationState.isNotEmpty()) {
            navigator.navigate(routeProvider.priceScreenNavType("INTRO").route()) {
                popUpTo(IntroNavigationGraph.finalMapRouteProvider.route())
            }
        }
    }
    // Only progress and location come from the view model; the remaining parameters fall back to
    // composition locals.
    IntroResultMapContent(
        progressState,
        location
    )

}

@Composable
fun IntroResultMapContent(
    progress: Float = 0.3f,
    location: Pair<String, Int> = defaultCity,
    context: Context = LocalContext.current,
    density: Float = LocalTextScale.current,
    isDark: Boolean = LocalAppTheme.current.isDark(),

    ) {
    // Half of the LocalTextScale value becomes the x coordinate of the gradient centre; a value of
    // 1080 places it at 540 px.
    val dynamicHorizontal by remember(density) {
        derivedStateOf { (density / 2f) }
    }
    // Dark theme gets the larger ExtendedBottomPadding at the bottom; light theme uses
    // ContentVerticalPadding.
    val dynamicVertical by remember(isDark) {
        derivedStateOf { if (isDark) ExtendedBottomPadding else ContentVerticalPadding }
    }
    Box(
        modifier = Modifier.fillMaxSize()
            .backgroundColorRes(R.color.background)
    ) {
        // Composed first inside the Box, so the map animation is drawn beneath the gradient
        // column.
        MapLottieAnimationBg()
        // The gradient radius is 400 dp converted to pixels through dpToPx with the current
        // context.
        Column(
            modifier = Modifier.fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(Color(0x2605070E), Color(0x0D05070E)),
                        center = Offset(dynamicHorizontal, 0f),
                        radius = dpToPx(400f, context).toFloat()
                    )
                )
                .statusBarsPadding()
                .padding(
                    top = ContentVerticalPadding,
                    bottom = dynamicVertical
                ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Vea12IntroResultHeader(progress, Modifier.padding(horizontal = ScreenHorizontalPadding))
            // The weighted spacer takes all leftover height, keeping the header at the top and the
            // logos and indicator at the bottom.
            Spacer(Modifier.weight(1f))
            LogosLottieAnimation(Modifier.fillMaxWidth())
            Spacer(Modifier.height(SectionHeight))
            BottomProgressIndicator(progress = progress, location.first, location.second)
        }
    }
}

@Composable
fun MapLottieAnimationBg() {
    // Plays the raw map_background composition without restarting, filling the whole parent.
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.map_background))
    val progress by animateLottieCompositionAsState(composition, isPlaying = true, restartOnPlay = false)
    LottieAnimation(composition, progress = { progress }, modifier = Modifier.fillMaxSize())
}

@Composable
fun LogosLottieAnimation(modifier: Modifier = Modifier) {
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.logos))
    val progress by animateLottieCompositionAsState(composition, isPlaying = true, restartOnPlay = false)
    // With clipToCompositionBounds set to false, the logos may draw outside the composition's
    // bounds.
    LottieAnimation(
        composition,
        progress = { progress },
        modifier = modifier,
        clipToCompositionBounds = false
    )
}

@Composable
private fun BottomProgressIndicator(
    progress: Float = 0.3f,
    subtitle: String = "New York, USA",
    iconRes: Int = R.drawable.ic_list_unknown
) {
    // Keyed on progress, so the title resource is recomputed on every progress change.
    val title by remember(progress) {
        derivedStateOf { getTitleFromProgress(progress) }
    }
    val subtitleRes by remember(progress) {
        derivedStateOf { getSubtitleFromProgress(progress) }
    }
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.lottie_scan_complete))
    // The scan-complete animation starts only once progress reaches 0.95, matching the point where
    // it becomes visible below.
    val lottieProgress by animateLottieCompositionAsState(
        composition,
        isPlaying = progress >= 0.95f,
        restartOnPlay = false
    )
    // The footer fades out once the progress is complete
    val footerAlpha by animateFloatAsState(
        targetValue = if (progress < 1f) 1f else 0f,
        animationSpec = tween(500)
    )

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier.height(SectionHeight).fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The flag is shown only while the location itself is displayed
                if (iconRes != -1 && progress <= 0.45f) {
                    Icon(
                        painter = painterResource(iconRes),
                        contentDescription = "",
                        tint = Color.Unspecified
                    )
                    Spacer(Modifier.width(IconTextSpacing))
                }
                // Up to 0.45 the location name is shown; above that the text comes from
                // getSubtitleFromProgress. For example, 0.6 yields result_map_subtitle_second and
                // 0.9 yields result_map_text_default.
                val text = if (progress <= 0.45f) {
                    subtitle
                } else {
                    stringResource(subtitleRes)
                }
                // Fades between old and new text whenever the displayed string changes.
                AnimatedContent(
                    targetState = text,
                    transitionSpec = { fadeContentTransform() }
                ) { value ->
                    Text(text = value)
                }
            }
            // Overlays the completion animation in the same centred Box as the subtitle row, at
            // ContentVerticalPadding size.
            if (progress >= 0.95f) {
                LottieAnimation(
                    composition,
                    progress = { lottieProgress },
                    modifier = Modifier.size(ContentVerticalPadding)
                )
            }
        }
        AnimatedContent(
            targetState = title,
            transitionSpec = { fadeContentTransform() }
        ) { titleRes ->
            Text(text = stringResource(titleRes))
        }
        // Each spacer sets both width and height; inside a Column only the height adds vertical
        // gap.
        Spacer(Modifier.size(ProgressSpacerWidth, ScreenHorizontalPadding))
        Vea12ScanProgressBar(progress)
        Spacer(Modifier.size(FooterSpacerWidth, ScreenHorizontalPadding))
        AppText(
            text = stringResource(ResourceIds.result_map_footer),
            color = colorResource(R.color.text_secondary),
            textAlign = TextAlign.Center,
            modifier = Modifier.graphicsLayer {
                // Alpha is read inside the graphicsLayer block, so the fade updates only the layer
                // and does not trigger a relayout.
                alpha = footerAlpha
            }
        )
    }
}

/**
 * The ranges share their endpoints, and when takes the first match. So 0.45 maps to the first
 * title, 0.83 to the second and 0.95 to the third. Negative values and NaN match no range and fall
 * to result_map_text_default.
 */
private fun getTitleFromProgress(progress: Float): Int {
    return when {
        progress in 0f..0.45f -> ResourceIds.result_map_title_first
        progress in 0.45f..0.83f -> ResourceIds.result_map_title_second
        progress in 0.83f..0.95f -> ResourceIds.result_map_title_third
        // Any progress above 0.95, including values past 1, maps to the final title.
        progress in 0.95f..Float.MAX_VALUE -> ResourceIds.result_map_title_final
        else -> ResourceIds.result_map_text_default
    }
}

/**
 * Only progress strictly above 0.45 and up to 0.83 yields the second subtitle. Exactly 0.45 hits
 * the first branch, and everything outside that band returns result_map_text_default.
 */
private fun getSubtitleFromProgress(progress: Float): Int {
    return when {
        progress in 0f..0.45f -> ResourceIds.result_map_text_default
        progress in 0.45f..0.83f -> ResourceIds.result_map_subtitle_second
        else -> ResourceIds.result_map_text_default
    }
}
