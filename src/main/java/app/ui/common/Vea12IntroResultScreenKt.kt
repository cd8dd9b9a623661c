/*
 * Shows an intro screen that reveals IP-related details row by row as a progress value climbs from
 * 0 to 1, then moves on to a price screen. The entry composable collects IP data, progress and a
 * finish event from a Koin-provided view model and passes data and progress to a stateless content
 * composable, which also runs alone with default arguments. Progress alone drives the visuals: it
 * switches the header title at 1, marks each detail row at sixths, picks the stage label, fills
 * the bar and plays a completion animation from 0.95. Navigation is not tied to progress and
 * happens only when the finish event becomes non-empty.
 */
package app.ui.common

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import animations.textContentTransform as fadeTransition
import app.settings2.background as backgroundRes
import app.settings2.dpToPx
import app.flags.CountryFlagResolver
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.ui.res.painterResource
import intro.navigation.IntroNavigationGraph
import oz.CancelFlowRouteProvider
import app.navigation2.FeatureNavigatorViewModel
import com.ralvidor.connect.R
import locals.LocalIsCompactScreen as LocalIsCompact
import locals.LocalScreenWidthPx as LocalScreenWidth
import app.compose.view.CardShape
import app.theme4.Dimens
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import unnamed.BodyText
import unnamed.CaptionText
import unnamed.TitleText

@Composable
fun Vea12IntroResultScreen(
    viewModel: IpDataViewModel = koinViewModel(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    routeProvider: CancelFlowRouteProvider = koinInject()
) {
    // All three flows are collected with the lifecycle, so collection pauses while the screen is
    // below STARTED. The finish event starts as an empty string, which the effect below reads as
    // no event yet.
    val ipData by viewModel.priceFlow.collectAsStateWithLifecycle()
    val progress by viewModel.progressValue.collectAsStateWithLifecycle()
    val navigationEvent by viewModel.onFinishAnimation.collectAsStateWithLifecycle(initialValue = "")

    // Leaves the screen once the view model emits a non-empty event
    LaunchedEffect(navigationEvent) {
        if (navigationEvent.isNotEmpty()) {
            // popUpTo removes the back stack entries above the questions route, so Back from the
            // price screen skips this screen. The questions route itself stays because inclusive
            // is not set.
            navigator.navigate(routeProvider.priceScreenNavType("INTRO").route()) {
                popUpTo(IntroNavigationGraph.questionsRouteProvider.route())
            }
        }
    }

    Vea12IntroResultScreenContent(ipData, progress)
}

@Composable
fun Vea12IntroResultScreenContent(
    ipData: IpDataViewModel.IpDataUI = DEFAULT_IP_DATA,
    progress: Float = 0.4f,
    context: Context = LocalContext.current,
    screenWidth: Float = LocalScreenWidth.current,
    isCompact: Boolean = LocalIsCompact.current
) {
    // The resource color is painted first and the radial gradient is drawn over it. The gradient's
    // last stop is that same color, so its edge blends in. Both backgrounds come before
    // statusBarsPadding, so they also fill the status bar area. screenWidth is in pixels, so the
    // center sits at the middle of the top edge. The 400 dp radius is converted with dpToPx
    // because Brush works in pixels.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .backgroundRes(R.color.background)
            .background(
                Brush.radialGradient(
                    colors = listOf(
                        Color(0x265781FF),
                        Color(0x263066FF),
                        colorResource(R.color.background)
                    ),
                    center = Offset(screenWidth / 2, 0f),
                    radius = dpToPx(400f, context).toFloat()
                )
            )
            .statusBarsPadding()
            .padding(
                start = Dimens.spacingMedium,
                top = Dimens.topPadding,
                end = Dimens.spacingMedium,
                bottom = if (isCompact) Dimens.spacingXLarge else Dimens.spacingXXLarge
            )
    ) {

        Vea12IntroResultHeader(progress = progress)

        Spacer(Modifier.height(Dimens.spacingXLarge))

        IpDataList(ipData, progress)

        // The weighted spacer takes all leftover height in the full-size column, which pins the
        // indicator block to the bottom.
        Spacer(Modifier.weight(1f))

        BottomProgressIndicator(progress)
    }
}

@Composable
private fun BottomProgressIndicator(progress: Float = 1f) {
    // The key is progress, so the label is recomputed on every progress change. AnimatedContent
    // below animates only when the resulting resource id actually differs.
    val stageLabelRes by remember(progress) { derivedStateOf { progressStageLabel(progress) } }
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.lottie_scan_complete))
    // Playback starts once progress reaches 0.95. With restartOnPlay false, a dip below 0.95
    // followed by a new rise resumes the animation instead of replaying it from the start.
    val completeProgress by animateLottieCompositionAsState(
        composition = composition,
        isPlaying = progress >= 0.95f,
        restartOnPlay = false
    )
    // The hint stays fully visible while progress is below 1, then fades out over 500 ms. It fades
    // back in if progress drops below 1 again.
    val hintAlpha by animateFloatAsState(
        targetValue = if (progress < 1f) 1f else 0f,
        animationSpec = tween(durationMillis = 500)
    )
    Column(
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The box always reserves its fixed height, even before the animation is shown. Without
        // it, the label and bar would jump when the animation appears at 0.95.
        Box(
            modifier = Modifier
                .height(Dimens.progressBoxHeight)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            if (progress >= 0.95f) {
                LottieAnimation(
                    composition = composition,
                    progress = { completeProgress },
                    modifier = Modifier.size(Dimens.spacingXXLarge)
                )
            }
        }

        AnimatedContent(
            targetState = stageLabelRes,
            transitionSpec = { fadeTransition() }
        ) { labelRes ->
            Text(
                text = stringResource(id = labelRes),
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        Spacer(Modifier.size(Dimens.spacingLarge, Dimens.spacingMedium))

        Vea12ScanProgressBar(progress = progress)

        Spacer(Modifier.size(Dimens.spacingLarge, Dimens.spacingMedium))

        // Alpha is applied in a graphics layer rather than by removing the text, so the hint keeps
        // its space and nothing below or above shifts as it fades.
        BodyText(
            text = stringResource(R.string.intro_result_progress_hint),
            color = colorResource(R.color.text_secondary),
            textAlign = TextAlign.Center,
            modifier = Modifier.graphicsLayer {
                alpha = hintAlpha
            }
        )
    }
}

/**
 * The ranges are checked in order and are closed, so a shared boundary goes to the earlier stage.
 * For example, 0.45 gives stage one, 0.5 gives stage two, and 0.95 gives stage three even though
 * the completion animation already plays there. Only values above 0.95 give the done label.
 * Negative values, NaN and infinity fall through to the default label.
 */
private fun progressStageLabel(progress: Float): Int {
    return when (progress) {
        in 0f..0.45f -> R.string.intro_result_stage_one
        in 0.45f..0.83f -> R.string.intro_result_stage_two
        in 0.83f..0.95f -> R.string.intro_result_stage_three
        in 0.95f..Float.MAX_VALUE -> R.string.intro_result_stage_done
        else -> R.string.intro_result_stage_default
    }
}

@Composable
fun IpDataList(ipData: IpDataViewModel.IpDataUI, progress: Float, context: Context = LocalContext.current) {
    // -1 means no flag was found, the same value IpDataRow uses to skip the icon. The lookup runs
    // again only when the country for the flag changes, since remember is keyed on it.
    val flagRes by remember(ipData.countryForFlag) { mutableIntStateOf(CountryFlagResolver.getFlagResourceId(context, ipData.countryForFlag).takeIf { it != 0 } ?: -1) }
    // When the data reports itself empty, the whole card is left out, header included.
    if (!ipData.isEmpty()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .border(Dimens.borderWidth, Color(0xFF1E2231), CardShape)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = Dimens.spacingMedium,
                        top = Dimens.spacingSmall,
                        end = Dimens.spacingSmall,
                        bottom = Dimens.spacingLarge
                    ),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.CenterVertically
            ) {
                TitleText(
                    text = stringResource(R.string.ip_data_title),
                    color = colorResource(R.color.text_primary)
                )
            }

            // Each row's threshold is a fixed multiple of one sixth, from 1/6 for the IP up to 1
            // for the postal code. A row skipped for an empty value leaves the other thresholds
            // unchanged, so the remaining rows keep their timing.
            if (ipData.ip.isNotEmpty()) IpDataRow(
                titleRes = R.string.ip_data_ip,
                value = ipData.ip,
                isRevealed = progress >= 0.16666667f,
                showBorder = true
            )
            if (ipData.city.isNotEmpty()) IpDataRow(
                titleRes = R.string.ip_data_city,
                value = ipData.city,
                isRevealed = progress >= 0.33333334f,
                showBorder = true
            )
            if (ipData.region.isNotEmpty()) IpDataRow(
                titleRes = R.string.ip_data_region,
                value = ipData.region,
                isRevealed = progress >= 0.5f,
                showBorder = true
            )
            if (ipData.country.isNotEmpty()) IpDataRow(
                titleRes = R.string.ip_data_country,
                value = ipData.country,
                isRevealed = progress >= 0.6666667f,
                showBorder = true,
                iconRes = flagRes
            )
            // The country row is the only one given an icon, the flag resolved above. When no flag
            // is found, -1 is passed and the icon is skipped.
            if (ipData.isp.isNotEmpty()) IpDataRow(
                titleRes = R.string.ip_data_isp,
                value = ipData.isp,
                isRevealed = progress >= 0.8333333f,
                showBorder = true
            )
            // The postal code row has no border, as it is the last row. If it is missing, the ISP
            // row above it still draws its border.
            if (ipData.postalCode.isNotEmpty()) IpDataRow(
                titleRes = R.string.ip_data_postal_code,
                value = ipData.postalCode,
                isRevealed = progress >= 1f,
                showBorder = false
            )
        }
    }
}

@Composable
fun IpDataRow(
    titleRes: Int,
    value: String,
    isRevealed: Boolean,
    showBorder: Boolean,
    iconRes: Int = -1
) {
    // The value text is shown whether or not the row is revealed. isRevealed drives only this
    // check animation, which plays once it turns true. restartOnPlay is false, so it does not
    // replay from the start.
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.lottie_check))
    val checkProgress by animateLottieCompositionAsState(
        composition = composition,
        isPlaying = isRevealed,
        restartOnPlay = false
    )
    val rowModifier = Modifier.fillMaxWidth()
    // The rectangular border is added only when showBorder is set. Padding is applied after it in
    // both cases, so the border wraps the padded content.
    Row(
        modifier = (if (showBorder) rowModifier.border(Dimens.borderWidth, Color(0xFF1F2233), RectangleShape) else rowModifier)
            .padding(horizontal = Dimens.spacingMedium, vertical = Dimens.spacingSmall),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The title and the value each take weight 1, so they split the width that is left after
        // the fixed-size check animation at the end.
        CaptionText(
            text = stringResource(titleRes),
            color = Color.White,
            textAlign = TextAlign.Start,
            modifier = Modifier.weight(1f)
        )
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // -1 is the no-icon value. It matches both the default parameter and what IpDataList
            // passes when no flag resource exists.
            if (iconRes != -1) {
                Icon(
                    painter = painterResource(iconRes),
                    contentDescription = "",
                    tint = Color.Unspecified
                )
                Spacer(Modifier.width(Dimens.spacingTiny))
            }
            BodyText(text = value, color = Color.White)
        }
        LottieAnimation(
            composition = composition,
            progress = { checkProgress },
            modifier = Modifier.size(Dimens.spacingMedium),
            alignment = Alignment.CenterEnd
        )
    }
}

/**
 * Used as the default data for Vea12IntroResultScreenContent. Every field is filled, so all six
 * rows and the flag lookup appear when the content is called without data.
 */
private val DEFAULT_IP_DATA = IpDataViewModel.IpDataUI(
    ip = "8.8.88.0.8",
    city = "Mountain View",
    region = "California",
    country = "United States",
    countryForFlag = "us",
    isp = "Google LLC",
    postalCode = "94043"
)

/**
 * The screen's title: the scan's stage while it runs, the result once the progress is complete.
 */
@Composable
fun Vea12IntroResultHeader(progress: Float, modifier: Modifier = Modifier) {
    // The target state is a string resource id, so the fade runs only when progress crosses 1, not
    // on every progress change. The content lambda comes from IntroResultIpDataSingletons.content
    // and receives that id.
    AnimatedContent(
        targetState = if (progress < 1f) R.string.intro_result_title_scanning else R.string.intro_result_title_exposed,
        transitionSpec = { fadeTransition() },
        modifier = modifier,
        content = IntroResultIpDataSingletons.content,
    )
}

/** The scan's progress bar, filled to [progress] (0 to 1). */
@Composable
fun Vea12ScanProgressBar(progress: Float) {
    // progress is given as a lambda, so the bar reads the current value when it draws. It uses the
    // same height as the box that holds the completion animation.
    LinearProgressIndicator(
        progress = { progress },
        modifier = Modifier.fillMaxWidth().height(Dimens.progressBoxHeight),
        color = colorResource(R.color.accent),
        trackColor = colorResource(R.color.button_disabled),
    )
}
