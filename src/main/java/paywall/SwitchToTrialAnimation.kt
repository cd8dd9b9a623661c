/*
 * Draws a full-width screen with a blurred, bent glow behind a row holding a one-shot Lottie
 * switch animation and two headings. drawBentGlow strokes a wide quadratic curve with a radial
 * gradient, and the Canvas in BentGlowBackground blurs it. When the Lottie progress reaches 1,
 * SwitchLottieAnimation calls its callback. SwitchToTrialAnimation's callback waits 500 ms, then
 * navigates to a bottom-bar route built from navType's name and clears the back stack. An
 * analytics event fires when the screen first enters composition.
 */
package paywall

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.blur
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.analytics.events.PremiumAnalytics
import app.navigation2.FeatureNavigatorViewModel
import app.res.RawResourceIds
import app.res.ResourceIds
import app.theme4.Dimens
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.constant.NavigationType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import feature.BottomBarHolderApi
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import androidx.compose.ui.res.stringResource
import unnamed.mainHeadingH1Text

/**
 * color1 fills the box behind the glow and color2 is the glow's centre colour; the other three
 * parameters go unchanged to drawBentGlow.
 */
@Composable
fun BentGlowBackground(
    modifier: Modifier = Modifier,
    color1: Color = Color(0xFF050B18),
    color2: Color = Color(0xFF1E3A5F),
    heightFraction: Float = 0.5f,
    skew: Float = 0.8f,
    strokeWidth: Float = 500f
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(color1),
        contentAlignment = Alignment.Center
    ) {
        // The canvas has no height of its own, so it takes the Box's size, which comes from the
        // caller's modifier; the Rectangle edge treatment keeps the 90.dp blur inside those
        // bounds.
        Canvas(
            modifier = Modifier
                .matchParentSize()
                .blur(90.dp, BlurredEdgeTreatment.Rectangle)
        ) {
            drawBentGlow(
                heightFraction = heightFraction,
                skew = skew,
                color2 = color2,
                strokeWidth = strokeWidth
            )
        }
    }
}
@Composable
fun SwitchLottieAnimation(
    onAnimationEnd: () -> Unit = {}
) {
    // The composition is null until the raw resource loads, so progress stays at 0 until then and
    // the animation plays through once.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(RawResourceIds.switchAnimation)
    )
    val progress by animateLottieCompositionAsState(
        composition = composition,
        isPlaying = true,
        restartOnPlay = false,
    )

    // Keying the effect on the boolean restarts it only when completion flips, so onAnimationEnd
    // runs once rather than on every progress frame; the inner check skips the first launch, made
    // while progress is still below 1.
    val isComplete = progress >= 1f
    LaunchedEffect(isComplete) {
        if (progress >= 1f) {
            onAnimationEnd()
        }
    }

    LottieAnimation(
        composition = composition,
        progress = { progress },
        modifier = Modifier.size(
            width = 104.dp,
            height = 56.dp
        )
    )
}
@Composable
fun SwitchToTrialAnimation(
    navType: NavigationType,
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    cancelFlowRouteProvider: BottomBarHolderApi = koinInject(),
) {
    // The Unit key sends the event once each time the screen enters composition, not on
    // recompositions.
    LaunchedEffect(Unit) {
        PremiumAnalytics.trackAnimationShown()
    }
    val coroutineScope = rememberCoroutineScope()

    // The remembered scope is cancelled if the screen leaves composition, so leaving within the
    // 500 ms delay means no navigation happens.
    val onAnimationEnd: () -> Unit = {
        coroutineScope.launch {
            delay(500)
            // The bottom bar, opened on the tab that navType names.
            val route = cancelFlowRouteProvider.createBottomBar(navType.name).route();
            navigator.navigate(route) {
                // Popping up to 0 with inclusive removes every back-stack entry, so pressing back
                // cannot return to this animation.
                popUpTo(0) {
                    inclusive = true
                }
            }
        }
    }

    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {

        // matchParentSize makes the glow take the size that the Row gives the Box, instead of
        // giving the Box a size of its own.
        BentGlowBackground(
            modifier = Modifier.matchParentSize()
        )

        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            SwitchLottieAnimation(onAnimationEnd = onAnimationEnd)
            Spacer(modifier = Modifier.width(Dimens.spacerLarge()))
            mainHeadingH1Text(
                text = stringResource(ResourceIds.animationTitle),
                color = Color(0xFF64D29A),
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.width(Dimens.spacerSmall()))
            mainHeadingH1Text(
                text = stringResource(ResourceIds.animationSubtitle),
                color = Color.White,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * With w=1000, h=800 and the defaults 0.5 and 0.8, baseY is 400 and edgeY is 400-800*0.8*0.3=208.
 * The curve runs from (-200,208) through control point (500,400) to (1200,208), and its lowest
 * point is at y=304. Starting and ending 20% beyond each side keeps the round caps off-canvas.
 */
private fun DrawScope.drawBentGlow(
    heightFraction: Float,
    skew: Float,
    color2: Color,
    strokeWidth: Float
) {
    val w = size.width
    val h = size.height
    val baseY = h * heightFraction
    val cpX = w * 0.5f
    // The curve ends sit above the middle point, bending the stroke downwards
    val edgeY = baseY - h * skew * 0.3f
    val path = Path().apply {
        moveTo(-w * 0.2f, edgeY)
        quadraticBezierTo(cpX, baseY, w * 1.2f, edgeY)
    }

    // Colour fades from color2 at the control point to transparent at 1.2 widths away, so the
    // stroke is brightest near the middle.
    val glowBrush = Brush.radialGradient(
        colors = listOf(color2, Color.Transparent),
        center = Offset(cpX, baseY),
        radius = w * 1.2f
    )

    drawPath(
        path = path,
        brush = glowBrush,
        style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
    )
}
