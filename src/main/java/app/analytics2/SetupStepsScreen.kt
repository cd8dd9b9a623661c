/*
 * Drives a four-step device setup flow: a lifecycle observer re-checks location permission,
 * developer mode and mock-location state on each resume and writes the result into a remembered
 * step, and the screen renders the page for that step. Every page goes through SetupStepsInternal,
 * which stacks a looping raw-resource video, a title, a description and a bottom button.
 * VideoPlayer owns an ExoPlayer that PlayerDisposable releases when it leaves composition.
 * Entering a step fires its tracker event once; step 3 also requests fine location permission, and
 * a grant moves straight to step 4. Button clicks open system settings screens or, on the ready
 * step, leave the flow.
 */
package app.analytics2

import android.Manifest
import android.view.ViewGroup
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RawRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.config.isFlavor
import app.devsettings.isDevelopmentSettingsEnabled
import app.devsettings.openAboutPhone
import app.devsettings.openDeveloperOptions
import app.devsettings.openLocationSettings
import app.theme4.Dimens
import locals.LocalAppTheme
import app.navigation2.FeatureNavigatorViewModel
import app.plans.PlansViewModel
import com.ralvidor.connect.R
import app.settings2.AppFlags
import app.settings2.dpToPx
import app.compose.view.AppShapes
import theme.AppTheme
import themes.DefaultAppTheme
import app.ui.interactive.RectangularButton
import unnamed.BodyRegularText
import unnamed.twoStylesText
import unnamed.mainHeadingH2Text
import location.LocationGateway
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named

/**
 * Reading the state's value during composition subscribes the caller, so a later setStep triggers
 * recomposition.
 */
private fun getStep(stepState: MutableState<Int>) = stepState.value

private fun setStep(stepState: MutableState<Int>, step: Int) {
    stepState.value = step
}

@Composable
fun SetupStepsScreen(
    viewModel: PlansViewModel = koinInject(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("mock location"), key = "mock location"),
    tracker: GpsEventTracker = koinViewModel(),
    locationGateway: LocationGateway = koinInject(),
    showTracking: Boolean,
    theme: AppTheme = LocalAppTheme.current,
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val currentContext = LocalContext.current

    // 1: developer mode off, 2: mock app not active, 3: location permission missing, 4: ready
    val step = remember { mutableStateOf(-1) }

    // Only a grant changes the step, and it jumps to 4 without re-running the developer-mode and
    // mock checks; a denial keeps step 3 until the next ON_RESUME recomputes it.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        tracker.trackLocationPermissionChoice(granted)
        if (granted) {
            setStep(step, 4)
        }
    }

    // Read once per composition; until the first ON_RESUME sets it, the value stays -1 and the
    // else branch draws nothing.
    val currentStep = getStep(step)

    val stepOneClick: () -> Unit = {
        tracker.trackDeveloperModeClicked()
        // Developer mode is turned on in About phone (Build number), where this step leads.
        openAboutPhone(context)
    }

    val stepTwoClick: () -> Unit = {
        tracker.trackMockLocationAppClicked()
        // The mock-location app is chosen in Developer options.
        openDeveloperOptions(context)
    }

    val stepThreeClick: () -> Unit = {
        tracker.trackLocationPermissionsScreenClicked()
        openLocationSettings(context)
    }

    // With showTracking the navigator only shows loading and nothing is navigated; otherwise it
    // goes to the plans blueprint route with popUpTo(0) inclusive in the navigator's options
    // block.
    val nextClick: () -> Unit = {
        tracker.trackLocationPermissionsScreenShown()
        if (showTracking) {
            navigator.showLoading()
        } else {
            navigator.navigate(viewModel.getBlueprint().route()) {
                popUpTo(0) { inclusive = true }
            }
        }
    }

    // Keyed on lifecycle, so a new lifecycle owner removes the old observer through
    // LifecycleObserverDisposable and registers a fresh one.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                val developerModeEnabled = isDevelopmentSettingsEnabled(context)
                val mockAppActive = locationGateway.canMockLocation(currentContext)

                // Permission is checked first and returns early, so a device with permission
                // missing lands on step 3 even when developer mode is also off.
                if (!locationGateway.hasLocationPermission(currentContext)) {
                    setStep(step, 3)
                    return@LifecycleEventObserver
                }

                // Order decides the step: developer mode off gives 1 whatever the mock state,
                // developer mode on but mock app inactive gives 2, both satisfied gives 4.
                if (!developerModeEnabled) {
                    setStep(step, 1)
                } else if (!mockAppActive) {
                    setStep(step, 2)
                } else {
                    setStep(step, 4)
                }
            }
        }
        // A Lifecycle observer added while the owner is already resumed is brought up to the
        // current state, so it receives ON_RESUME at once and the first step is set without
        // waiting for a later resume.
        lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycle, observer)
    }

    when (currentStep) {
        1 -> {
            // Keyed on Unit, this runs each time the branch enters composition, so leaving step 1
            // and coming back fires the screen event again.
            LaunchedEffect(Unit) {
                tracker.trackDeveloperModeScreenShown()
                // Only in the productionWithDebugPanel flavor and only while a start time is
                // stored: with a start of 10000 ms and a current time of 13500 ms, 3500 / 1000f
                // gives 3.5f seconds, which goes to setZoomLevel, and the start is reset to 0L so
                // only the first page shown records it.
                if (isFlavor("productionWithDebugPanel") && AppFlags.getSessionStartMillis() != 0L) {
                    val currentEpoch = System.currentTimeMillis()
                    val seconds = (currentEpoch - AppFlags.getSessionStartMillis()) / 1000f
                    AppFlags.setZoomLevel(seconds)
                    AppFlags.setSessionStartMillis(0L)
                }
            }

            // Only step 1 passes true, which overlays the enable-developers plate on its video.
            SetupStepsInternal(
                theme,
                theme.developerModeVideo,
                R.string.step1_title,
                R.string.step1_description,
                R.string.step1_button,
                stepOneClick,
                true
            )
        }

        2 -> {
            // Same once-per-entry tracking and session timing as step 1, for the mock-location
            // page.
            LaunchedEffect(Unit) {
                tracker.trackMockLocationAppShown()
                if (isFlavor("productionWithDebugPanel") && AppFlags.getSessionStartMillis() != 0L) {
                    val currentEpoch = System.currentTimeMillis()
                    val seconds = (currentEpoch - AppFlags.getSessionStartMillis()) / 1000f
                    AppFlags.setZoomLevel(seconds)
                    AppFlags.setSessionStartMillis(0L)
                }
            }
            SetupStepsInternal(
                theme,
                theme.mockLocationAppVideo,
                R.string.step2_title,
                R.string.step2_description,
                R.string.step2_button,
                stepTwoClick
            )
        }

        3 -> {
            // The permission request is launched from the effect rather than from the button, so
            // it appears as soon as step 3 is shown and again on each re-entry.
            LaunchedEffect(Unit) {
                tracker.trackLocationPermissionsScreenShown()
                if (isFlavor("productionWithDebugPanel") && AppFlags.getSessionStartMillis() != 0L) {
                    val currentEpoch = System.currentTimeMillis()
                    val seconds = (currentEpoch - AppFlags.getSessionStartMillis()) / 1000f
                    AppFlags.setZoomLevel(seconds)
                    AppFlags.setSessionStartMillis(0L)
                }
                permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            SetupStepsInternal(
                theme,
                theme.locationPermissionVideo,
                R.string.step3_title,
                R.string.step3_description,
                R.string.step3_button,
                stepThreeClick
            )
        }

        4 -> {
            // showTracking is passed on so the ready-screen event records which exit path the
            // button will take.
            LaunchedEffect(Unit) {
                tracker.trackCoordinateTutorialShown(showTracking)
                if (isFlavor("productionWithDebugPanel") && AppFlags.getSessionStartMillis() != 0L) {
                    val currentEpoch = System.currentTimeMillis()
                    val seconds = (currentEpoch - AppFlags.getSessionStartMillis()) / 1000f
                    AppFlags.setZoomLevel(seconds)
                    AppFlags.setSessionStartMillis(0L)
                }
            }
            SetupStepsInternal(
                theme,
                theme.readyVideo,
                R.string.step4_title,
                R.string.step4_description,
                R.string.ready_button_text,
                nextClick,
            )
        }

        else -> {}
    }
}

/**
 * Shared layout for every step; all text arguments are string resource ids and videoRes is a raw
 * resource id.
 */
@Composable
fun SetupStepsInternal(
    theme: AppTheme = DefaultAppTheme(),
    videoRes: Int,
    title: Int,
    description: Int,
    buttonText: Int,
    buttonClickAction: () -> Unit,
    showDevelopersPlate: Boolean = false,
) {
    Column(
        Modifier
            .fillMaxSize()
            .background(colorResource(theme.backgroundColor))
            .systemBarsPadding()
            .padding(
                start = Dimens.largeSpacing,
                top = Dimens.screenTopPadding,
                end = Dimens.largeSpacing,
                bottom = Dimens.screenBottomPadding
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // weight(1f) gives this scrolling column all height left after the spacer and button, so
        // long text scrolls while the button stays pinned at the bottom.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The 418.dp modifier is passed down and reused by VideoPlayer both for the outer box
            // and for the PlayerView.
            VideoPlayer(
                rawResId = videoRes,
                modifier = Modifier.height(418.dp),
                theme = theme,
                showDevelopersPlate = showDevelopersPlate
            )

            Spacer(Modifier.height(Dimens.videoSpacing))

            mainHeadingH2Text(
                text = stringResource(title),
                color = colorResource(theme.textColor),
                textAlign = TextAlign.Center
            )

            Spacer(Modifier.height(Dimens.mediumSpacing))

            BodyRegularText(
                text = stringResource(description),
                color = colorResource(theme.textColor),
                textAlign = TextAlign.Center
            )
        }

        Spacer(Modifier.height(Dimens.largeSpacing))

        RectangularButton(
            text = stringResource(buttonText),
            theme = theme,
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.buttonHeight),
            clickAction = buttonClickAction
        )
    }
}

/**
 * rawResId is used only when the player is first remembered; a new id at the same call site keeps
 * playing the old video.
 */
@Composable
fun VideoPlayer(
    @RawRes rawResId: Int, modifier: Modifier = Modifier, theme: AppTheme, showDevelopersPlate: Boolean = false
) {

    val context = LocalContext.current
    // remember has no key, so the player is built, prepared and set to loop once for this call
    // site and then reused across recompositions.
    val exoPlayer = remember {
        ExoPlayer.Builder(context).build().apply {
            val mediaItem = MediaItem.fromUri("android.resource://${context.packageName}/$rawResId")
            setMediaItem(mediaItem)
            prepare()
            playWhenReady = true
            repeatMode = Player.REPEAT_MODE_ALL
        }
    }
    // Releasing in dispose frees the decoder when the step changes or the screen leaves; without
    // it each step's player would stay alive.
    DisposableEffect(exoPlayer) {
        PlayerDisposable(exoPlayer)
    }

    // BottomCenter puts the optional plate at the bottom edge over the framed video.
    Box(modifier, contentAlignment = Alignment.BottomCenter) {
        Box(
            Modifier
                .fillMaxHeight()
                .clip(AppShapes.videoShape)
                .background(colorResource(theme.backgroundColor))
        ) {
            // The factory runs once per view, so the fixed 180 x 404 dp size (converted to pixels
            // by dpToPx) and the player binding are set only at creation; useController = false
            // hides the playback controls.
            AndroidView(factory = {
                PlayerView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        dpToPx(180f, context), dpToPx(404f, context)
                    )
                    player = exoPlayer
                    useController = false
                }
            }, modifier = modifier.padding(start = 6.5.dp))

            // The gray frame vector is drawn over the video; the ready video gets a frame 2 dp
            // smaller in both directions (416 x 194 against 418 x 196).
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.video_frame),
                contentDescription = "",
                modifier = if (rawResId == theme.readyVideo) {
                    Modifier.height(416.dp).width(194.dp)
                } else {
                    Modifier.height(418.dp).width(196.dp)
                },
                tint = Color.Gray
            )
        }

        // Drawn after the inner box, so it sits on top of both video and frame.
        if (showDevelopersPlate) {
            EnableDevelopersPlate(theme)
        }
    }
}

@Composable
fun EnableDevelopersPlate(theme: AppTheme = DefaultAppTheme()) {
    // Order matters: the outer padding insets the plate, shadow and rounded background then cover
    // the inset area, and the last padding spaces the content inside the background.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.plateHorizontalPadding)
            .padding(bottom = Dimens.plateBottomPadding)
            .shadow(elevation = 4.dp, shape = AppShapes.plateShadowShape)
            .background(colorResource(theme.plateBackgroundColor), RoundedCornerShape(Dimens.cornerRadius))
            .padding(Dimens.mediumSpacing)
    ) {
        Image(imageVector = ImageVector.vectorResource(theme.plateIcon), contentDescription = "")

        Spacer(Modifier.width(Dimens.iconSpacing))

        // weight(1f) lets the text take the width left after the icon and spacer, so long text
        // wraps instead of pushing the row past the screen.
        twoStylesText(
            first = R.string.enable_developers_part1,
            second = R.string.enable_developers_part2,
            third = R.string.enable_developers_part3,
            fourth = R.string.enable_developers_part4,
            theme = theme,
            modifier = Modifier.weight(1f),
            color = theme.plateTextColor
        )
    }
}
