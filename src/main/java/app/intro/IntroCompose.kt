/*
 * Draws a multi-step onboarding flow in Jetpack Compose. IntroScreen takes its dependencies from
 * Koin and collects the view model's step index, theme flag, navigation event and dialog state. It
 * also runs the side effects: system bar colours, a lifecycle observer, stored flags, the
 * notification permission request and navigation. It then hands plain values and callbacks to
 * newIntroInternal, which builds a shared frame of title, step content and bottom bar in a
 * ConstraintLayout. That function picks one step composable by step number 0 to 5.
 * stepTitleAndBody and selectStepImageRes use the same numbers, so adding a step means adding a
 * branch to each of these when blocks.
 */
package app.intro

import android.content.Context
import android.os.Build
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.currentStateAsState
import app.config.isFlavor
import app.device2.DeviceUtils
import app.device2.ScreenType
import locals.LocalAppTheme
import locals.LocalScreenHeightPx as LocalScreenHeight
import locals.LocalScreenWidthPx as LocalScreenWidth
import app.navigation2.FeatureNavigatorViewModel
import com.ralvidor.connect.R
import app.settings2.AppFlags
import app.settings2.dpToPx
import app.theme4.Dimens
import app.task.LocalAccountSource as AuthRouteProvider
import app.dialog.AppDialog
import app.dialog.DialogState
import app.dialog.DialogType
import app.network.NetworkUtils
import feature.BottomBarHolderApi
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import app.ui.interactive.IntroTopText
import app.ui.interactive.introBottom
import debugpanel.api.DebugPanelNavigationApi as DebugPanelRouteProvider
import app.notify.NotificationSender as NotificationPermissionRequester
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import oz.CancelFlowRouteProvider as PaywallRouteProvider
import theme.AppTheme
import themes.AlternativeAppTheme as AlternateDarkTheme
import themes.DarkTheme
import themes.LightTheme
import unnamed.BodyRegularText
import unnamed.bodyMediumText
import unnamed.captionMediumLText
import unnamed.captionMediumSText
import unnamed.captionRegularText
import unnamed.titleMediumText

/**
 * Entry composable for the intro flow. Every parameter has a default from Koin or a composition
 * local, so callers and previews can pass their own instances.
 */
@Composable
fun IntroScreen(
    viewModel: IntroViewModel = koinViewModel(),
    paywallRoutes: PaywallRouteProvider = koinInject(),
    authRoutes: AuthRouteProvider = koinInject(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    bottomBarRoutes: BottomBarHolderApi = koinInject(),
    debugPanelRoutes: DebugPanelRouteProvider = koinInject(),
    notificationPermission: NotificationPermissionRequester = koinInject(),
    deviceUtils: DeviceUtils = koinInject(),
    theme: AppTheme = LocalAppTheme.current
) {
    val context = LocalContext.current
    val activity = LocalActivity.current
    val isDarkTheme by viewModel.autoThemeState.collectAsStateWithLifecycle()
    // The remember keys rebuild the derived state when either input changes. For example,
    // isDarkTheme false with an AlternateDarkTheme gives LightTheme(), and isDarkTheme true gives
    // DarkTheme() whatever theme was passed.
    val screenTheme by remember(isDarkTheme, theme) {
        derivedStateOf {
            // Dark mode forces the dark theme; otherwise the alternate dark theme falls back to the light one
            if (!isDarkTheme) {
                if (theme is AlternateDarkTheme) LightTheme() else theme
            } else {
                DarkTheme()
            }
        }
    }
    // Read once on first composition and never reassigned, so a later change in screen type does
    // not reach the layout until this composable leaves the composition.
    val isCompactScreen by remember { mutableStateOf(deviceUtils.getScreenType() == ScreenType.COMPACT) }
    val step by viewModel.screenIndex.collectAsStateWithLifecycle()

    // Keyed on step so the lambda always sees the current step. A null step means no step has been
    // emitted yet, and the click does nothing.
    val onNext: () -> Unit = remember(step) {
        {
            val current = step
            if (current != null) {
                viewModel.onIntroContinue(current)
            }
        }
    }
    // Built once with no keys. It marks the intro completed before navigating, so the completion
    // call happens even if navigation replaces this screen.
    val onSkip: () -> Unit = remember {
        {
            viewModel.onIntroCompleted()
            navigator.navigate(paywallRoutes.firstPaywallTrialModeNavType("INTRO").route())
        }
    }
    // The debug panel route may be null, in which case the click does nothing.
    val onDebugPanelClick: () -> Unit = remember {
        { debugPanelRoutes.rootSerializerByPolymorphicDecorator()?.let { navigator.navigate(it.route()) } }
    }

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val lifecycleState by lifecycle.currentStateAsState()
    val systemUiController = rememberSystemUiController()

    // Keyed on isDarkTheme as well as lifecycle, because the observer captures isDarkTheme. A
    // theme change disposes the old observer and registers a new one with the current value.
    DisposableEffect(lifecycle, isDarkTheme) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    if (isDarkTheme) {
                        systemUiController.setStatusBarColor(Color.Transparent, darkIcons = false)
                        systemUiController.setNavigationBarColor(Color(0xFF05070E), darkIcons = false)
                    }
                }

                // Completing on pause only after a review was shown covers the case where the
                // review flow takes focus and the user leaves from there.
                Lifecycle.Event.ON_PAUSE -> {
                    if (viewModel.reviewShown) {
                        viewModel.onIntroCompleted()
                    }
                }

                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }

    // Checked at composition time. Once the flag is set, later compositions skip this block
    // entirely. The effect is keyed on Unit, so it runs once while the block stays in the
    // composition.
    if (!AppFlags.getAdsHidden()) {
        DisposableEffect(Unit) {
            if (isFlavor("productionWithDebugPanel")) {
                activity?.reportFullyDrawn()
                AppFlags.setAdsHidden(true)
            }
            onDispose { }
        }
    }

    // Runs each time the step changes, reporting the shown step and asking for an in-app review.
    // The activity may be null here and is passed through as is.
    LaunchedEffect(step) {
        val current = step
        if (current != null) {
            viewModel.onIntroShown(current)
            viewModel.requestInAppReview(activity, current)
        }
    }

    // Re-runs on every lifecycle state change but acts only on RESUMED. Each flag is set and
    // timestamped only the first time it is found false, so later resumes keep the original
    // timestamps.
    LaunchedEffect(lifecycleState) {
        if (lifecycleState == Lifecycle.State.RESUMED) {
            if (!AppFlags.getTrialActive()) {
                AppFlags.setTrialActive(true)
                AppFlags.setLastSyncMillis(System.currentTimeMillis())
            }
            if (!AppFlags.getPremiumActive()) {
                AppFlags.setPremiumActive(true)
                AppFlags.setSessionStartMillis(System.currentTimeMillis())
            }
            // In flavors other than productionWithDebugPanel, reportFullyDrawn is called only on
            // the first resume that finds the flag unset. For example, the first resume reports
            // and sets it, and every later resume returns here. In the debug panel flavor, it
            // reports on every resume.
            if (AppFlags.getAdsHidden() && !isFlavor("productionWithDebugPanel")) {
                return@LaunchedEffect
            }
            activity?.reportFullyDrawn()
            AppFlags.setAdsHidden(true)
        }
    }

    // Runs on every recomposition, so the navigation bar follows the resolved screenTheme,
    // including after a dark/light switch.
    rememberSystemUiController().setNavigationBarColor(colorResource(screenTheme.navigationBarColor()))

    val navigationEvent by viewModel.shownScreen.collectAsStateWithLifecycle(initialValue = "")
    // Only values 1 and 2 trigger navigation; any other emitted value is ignored. Value 1 goes to
    // sign-in when online and otherwise shows a dialog that cannot be closed.
    LaunchedEffect(navigationEvent) {
        when (navigationEvent) {
            1 -> {
                if (NetworkUtils(context).isOnline()) {
                    navigator.navigate(authRoutes.signIn("INTRO", false).route())
                } else {
                    val title = context.getString(R.string.no_internet_title)
                    val message = context.getString(R.string.no_internet_message)
                    viewModel.showDialog(
                        DialogState(show = true, dialogType = DialogType.OFFLINE, title = title, message = message, canClose = false)
                    )
                }
            }

            2 -> navigator.navigate(bottomBarRoutes.createBottomBar().route())
        }
    }

    // One lambda shared by the launcher result and the requester's direct callback, so both paths
    // apply the same device settings.
    val onPermissionGranted: () -> Unit = remember {
        { viewModel.applyDeviceSettings(context) }
    }
    // A denied permission is ignored; settings are applied only on grant.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            onPermissionGranted()
        }
    }
    LaunchedEffect(Unit) {
        // The runtime notification permission exists from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= 33) {
            notificationPermission.requestPostPermission(permissionLauncher, onPermissionGranted)
        }
    }

    val dialogState by viewModel.dialogState.collectAsStateWithLifecycle()
    // Drawn before the intro content; the dialog's own state decides whether anything is shown.
    AppDialog(dialogState)

    // onNext is passed into the onBack slot and onSkip into onContinue, in that positional order.
    newIntroInternal(screenTheme, step, isCompactScreen, onNext, onSkip, onDebugPanelClick)
}

/**
 * Stateless layout for one intro step. All behaviour comes in through the callbacks, and screen
 * size comes from composition locals unless passed.
 */
@Composable
fun newIntroInternal(
    theme: AppTheme,
    step: Int?,
    isCompact: Boolean,
    onBack: () -> Unit = {},
    onContinue: () -> Unit = {},
    debugPanelClick: () -> Unit,
    screenWidth: Float = LocalScreenWidth.current,
    screenHeight: Float = LocalScreenHeight.current
) {
    val context = LocalContext.current
    // Fixed for the life of this composable, since the flavor check runs once inside remember.
    val isDebugAllowed =
        remember { mutableStateOf(isFlavor("productionWithDebugPanel")) }

    val titleTopPadding = remember(isCompact) {
        derivedStateOf { if (isCompact) Dimens.titleTopCompact else Dimens.titleTop }
    }
    val bottomPadding = remember(isCompact) {
        derivedStateOf { if (isCompact) Dimens.spacingCompact else Dimens.spacingLarge }
    }

    // Recomputed only when step changes, so string lookups do not repeat on other recompositions.
    val title = remember(step) { derivedStateOf { stepTitleAndBody(step, context) } }

    // The gradient is centred on the screen midpoint with a 440dp radius converted to pixels. Both
    // backgrounds come before padding and systemBarsPadding in the chain, so they fill the whole
    // screen, including under the system bars.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.background()))
            .background(
                Brush.radialGradient(
                    colors = listOf(colorResource(R.color.intro_gradient), colorResource(theme.background())),
                    center = Offset(screenWidth / 2, screenHeight / 2),
                    radius = dpToPx(440f, context).toFloat()
                )
            )
            .padding(start = Dimens.spacingMedium, end = Dimens.spacingMedium, bottom = bottomPadding.value)
            .systemBarsPadding()
    ) {
        val (titleRef, contentRef, captionRef, bottomBarRef, debugPanelRef) = createRefs()

        // Shared by every step: fills the space between the title and the bottom bar
        val contentModifier = remember {
            mutableStateOf(
                Modifier.constrainAs(contentRef) {
                    top.linkTo(titleRef.bottom)
                    bottom.linkTo(bottomBarRef.top)
                    height = Dimension.fillToConstraints
                }
            )
        }

        // The debug label sits in the top-end corner and exists only in the
        // productionWithDebugPanel flavor.
        if (isDebugAllowed.value) {
            BodyRegularText(
                stringResource(R.string.debug_panel),
                colorResource(theme.primaryText()),
                modifier = Modifier
                    .constrainAs(debugPanelRef) {
                        top.linkTo(parent.top)
                        end.linkTo(parent.end)
                    }
                    .clickable(onClick = debugPanelClick)
            )
        }

        val (titleText, subtitleText) = title.value
        IntroTopText(
            titleText,
            subtitleText,
            isCompact,
            theme,
            Modifier.constrainAs(titleRef) {
                top.linkTo(parent.top, margin = titleTopPadding.value)
            }
        )

        // The step!! calls cannot throw, because these branches match only non-null literals. A
        // null or unknown step shows just the title frame and bottom bar.
        when (step) {
            0 -> IntroFirstScreen(theme, isCompact, contentModifier.value)
            // Step 1 passes true for the compact flag whatever the device, so it always uses the
            // compact spacing.
            1 -> IntroSecondScreen(theme, true, contentModifier.value)
            2, 3 -> IntroCommonScreen(
                contentModifier.value.padding(vertical = Dimens.spacingMedium),
                selectStepImageRes(theme, step!!, isCompact)
            )

            4 -> {
                IntroCommonScreen(
                    contentModifier.value.padding(vertical = Dimens.spacingMedium),
                    selectStepImageRes(theme, step!!, isCompact)
                )
                // Only step 4 adds a caption, linked below the content area. It is not linked to
                // the bottom bar.
                introCaption(
                    theme,
                    textRes = R.string.intro_step_4_caption,
                    modifier = Modifier
                        .fillMaxWidth()
                        .constrainAs(captionRef) {
                            top.linkTo(contentRef.bottom)
                        }
                )
            }

            // The trailing lambda becomes IntroLastScreen's optional content, drawn over the
            // bottom of the step image.
            5 -> IntroLastScreen(
                contentModifier.value.padding(bottom = Dimens.spacingSmall),
                theme,
                selectStepImageRes(theme, step!!, isCompact)
            ) {
                TrustpilotBlock(theme)
            }

            else -> Unit
        }

        introBottom(
            theme,
            onBack,
            onContinue,
            isCompact,
            Modifier.constrainAs(bottomBarRef) {
                bottom.linkTo(parent.bottom)
            }
        )
    }
}

/**
 * Maps the current step to its (title, subtitle) pair.
 */
private fun stepTitleAndBody(
    step: Int?,
    context: Context
): Pair<String, String> {
    // Step 1 has a title but an empty subtitle. Null or any step outside 0 to 5 gives two empty
    // strings, so IntroTopText still gets a pair.
    return when (step) {
        0 -> context.getString(R.string.intro_step_0_title) to
                context.getString(R.string.intro_step_0_subtitle)

        1 -> context.getString(R.string.intro_step_1_title) to ""

        2 -> context.getString(R.string.intro_step_2_title) to
                context.getString(R.string.intro_step_2_subtitle)

        3 -> context.getString(R.string.intro_step_3_title) to
                context.getString(R.string.intro_step_3_subtitle)

        4 -> context.getString(R.string.intro_step_4_title) to
                context.getString(R.string.intro_step_4_subtitle)

        5 -> context.getString(R.string.intro_step_5_title) to
                context.getString(R.string.intro_step_5_subtitle)
        else -> "" to ""
    }
}

@Composable
fun IntroCommonScreen(modifier: Modifier, icon: Int) {
    // fillMaxSize comes before the caller's modifier. Inside newIntroInternal, that modifier
    // includes the fillToConstraints link, so the image fills the area between title and bottom
    // bar.
    Image(
        painter = painterResource(icon),
        contentDescription = "",
        modifier = Modifier.fillMaxSize().then(modifier),
    )
}

/**
 * Hero image, review pager and Trustpilot rating.
 */
@Composable
fun IntroFirstScreen(theme: AppTheme, isCompact: Boolean, modifier: Modifier = Modifier, initialPage: Int = 0) {
    // The page count comes from the lambda and is three. The negative initial offset shifts the
    // starting page by half a page width.
    val pagerState = rememberPagerState(initialPage = initialPage, initialPageOffsetFraction = -0.5f) { 3 }
    val iconHeight = remember(isCompact) {
        derivedStateOf { chooseDpHeight(isCompact) }
    }
    Column(
        modifier = Modifier.fillMaxSize().then(modifier),
        verticalArrangement = Arrangement.Bottom
    ) {
        // The two equal-weight spacers share the leftover height evenly, centring the hero image
        // in the space left above the pager and rating.
        Spacer(modifier = Modifier.weight(1f))
        IntroFirstScreenImage(theme)
        Spacer(modifier = Modifier.weight(1f))

        // Each page is a fixed 300dp wide, so on wider screens the next page shows beside the
        // current one.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.wrapContentHeight(),
            pageSize = PageSize.Fixed(300.dp),
            pageSpacing = Dimens.spacingMedium
        ) { page ->
            introPagerPage(theme = theme, page = page)
        }
        Spacer(modifier = Modifier.height(Dimens.spacingLarge))
        TrustpilotBlock(theme)
        // The bottom gap is spacingTiny on compact screens and spacingLarge otherwise.
        Spacer(modifier = Modifier.height(iconHeight.value))
    }
}

@Composable
private fun introPagerPage(theme: AppTheme, page: Int) {
    Image(
        painter = painterResource(
            when (page) {
                0 -> theme.iconPrimary()
                1 -> theme.iconSecondary()
                2 -> theme.iconTertiary()
                else -> theme.iconPrimary()
            }
        ),
        contentDescription = "",
        alignment = Alignment.CenterStart,
    )
}

private fun chooseDpHeight(isCompact: Boolean) =
    if (isCompact) Dimens.spacingTiny else Dimens.spacingLarge

/**
 * Hero row: an icon on each side of a centred title and caption, separated by medium spacing.
 */
@Composable
fun IntroFirstScreenImage(
    theme: AppTheme = LightTheme()
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(theme.heroIcon()),
            contentDescription = ""
        )
        Spacer(modifier = Modifier.width(Dimens.spacingMedium))
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            titleMediumText(
                stringResource(R.string.intro_image_title),
                colorResource(theme.titleAccent())
            )
            captionMediumLText(
                stringResource(R.string.intro_image_caption),
                colorResource(theme.primaryText())
            )
        }
        Spacer(modifier = Modifier.width(Dimens.spacingMedium))
        Image(
            painter = painterResource(theme.heroIconEnd()),
            contentDescription = ""
        )
    }
}

/**
 * Second block with two feature cards.
 */
@Composable
fun IntroSecondScreen(theme: AppTheme, isCompact: Boolean, modifier: Modifier = Modifier) {
    // The scroll lets both feature cards stay reachable when the content area is shorter than they
    // are.
    val scrollState = rememberScrollState()

    // Compact screens use spacingCompact between cards and spacingLarge below. Other screens use
    // spacingLarge and spacingBig.
    val titleSpacing = remember(isCompact) {
        derivedStateOf { chooseDpPadding(isCompact) }
    }
    val bottomSpacing = remember(isCompact) {
        derivedStateOf { chooseDpBottom(isCompact) }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(scrollState)
            .then(modifier),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        IntroSecondScreenFeature(
            theme = theme,
            titleRes = R.string.intro_feature_1_title,
            messageRes = R.string.intro_feature_1_message,
            iconRes = theme.featureIconFirst()
        )

        Spacer(modifier = Modifier.height(titleSpacing.value))

        IntroSecondScreenFeature(
            theme = theme,
            titleRes = R.string.intro_feature_2_title,
            messageRes = R.string.intro_feature_2_message,
            iconRes = theme.featureIconSecond()
        )

        Spacer(modifier = Modifier.height(bottomSpacing.value))
    }
}

private fun chooseDpPadding(isCompact: Boolean) =
    if (isCompact) Dimens.spacingCompact else Dimens.spacingLarge

@Composable
private fun IntroSecondScreenFeature(
    theme: AppTheme,
    titleRes: Int,
    messageRes: Int,
    iconRes: Int
) {
    // The icon is raised above the card, so it is drawn over the card where they overlap; the
    // card's larger top padding leaves room for the icon.
    OverlappingBoxes {
        // Declared first, so without the zIndex it would be placed and drawn under the card.
        Box(modifier = Modifier.zIndex(1f), contentAlignment = Alignment.Center) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = null
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colorResource(theme.cardBackground()), RoundedCornerShape(Dimens.cornerRadius))
                .border(Dimens.lineWidth, colorResource(theme.cardBorder()), RoundedCornerShape(Dimens.cornerRadius))
                .padding(Dimens.spacingMedium, Dimens.spacingBig, Dimens.spacingMedium, Dimens.spacingMedium)
        ) {
            captionMediumSText(
                stringResource(titleRes),
                colorResource(theme.primaryText())
            )

            Spacer(modifier = Modifier.height(Dimens.spacingSmall))

            BodyRegularText(
                stringResource(messageRes),
                colorResource(theme.primaryText())
            )
        }
    }
}

private fun chooseDpBottom(isCompact: Boolean) =
    if (isCompact) Dimens.spacingLarge else Dimens.spacingBig

/**
 * Stacks all children on top of each other at the same origin.
 */
@Composable
fun OverlappingBoxes(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // Each child is measured with the parent's full constraints. The layout takes the largest
    // child width and height, or 0 by 0 when there are no children.
    Layout(content = content, modifier = modifier) { measurables, constraints ->
        val placeables = measurables.map { it.measure(constraints) }
        val width = placeables.maxOfOrNull { it.width } ?: 0
        val height = placeables.maxOfOrNull { it.height } ?: 0
        layout(width, height) {
            // placeRelative mirrors the origin in right-to-left layouts. All children share the
            // top-start corner.
            placeables.forEach { it.placeRelative(0, 0) }
        }
    }
}

@Composable
fun TrustpilotBlock(theme: AppTheme) {
    // The logo and stars keep their natural width. The inner row takes the rest of the width.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(theme.trustpilotLogo()),
            contentDescription = ""
        )
        Spacer(modifier = Modifier.width(Dimens.spacingTiny))
        Image(
            painter = painterResource(theme.trustpilotStars()),
            contentDescription = ""
        )
        Spacer(modifier = Modifier.width(Dimens.spacingTiny))
        // The two weight(1f) texts split the remaining width equally around the thin divider. The
        // rating is right-aligned against it and the review caption starts after it.
        Row(modifier = Modifier.fillMaxWidth()) {
            bodyMediumText(
                "4.9",
                colorResource(theme.primaryText()),
                textAlign = TextAlign.End,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = Dimens.spacingSmall)
            )
            Spacer(
                modifier = Modifier
                    .height(Dimens.dividerHeight)
                    .width(Dimens.lineWidth)
                    .background(colorResource(theme.dividerColor()))
            )
            captionRegularText(
                stringResource(R.string.intro_trustpilot_reviews),
                colorResource(theme.primaryText()),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = Dimens.spacingSmall)
            )
        }
    }
}

/**
 * Last step visual: glowing backdrop around the step image, with optional content below it.
 */
@Composable
fun IntroLastScreen(modifier: Modifier, theme: AppTheme, image: Int, content: @Composable (() -> Unit)? = null) {
    val context = LocalContext.current

    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .then(modifier)
    ) {
        val (imageRef, glowStartRef, glowEndRef, glowWideRef, contentRef) = createRefs()

        // Each 180dp glow has its gradient centre at 90dp, 90dp, which is the box centre, with an
        // 80dp radius. The colour fades out 10dp before the box edges.
        Box(
            modifier = Modifier
                .size(180.dp, 180.dp)
                .background(
                    Brush.radialGradient(
                        colors = listOf(colorResource(theme.accent()), Color.Transparent),
                        center = Offset(dpToPx(90f, context).toFloat(), dpToPx(90f, context).toFloat()),
                        radius = dpToPx(80f, context).toFloat()
                    )
                )
                .constrainAs(glowStartRef) {
                    // Anchored to the image's top-start corner; the next box mirrors it at the
                    // top-end corner.
                    top.linkTo(imageRef.top)
                    start.linkTo(imageRef.start)
                }
        )
        Box(
            modifier = Modifier
                .size(180.dp, 180.dp)
                .background(
                    Brush.radialGradient(
                        colors = listOf(colorResource(theme.accent()), Color.Transparent),
                        center = Offset(dpToPx(90f, context).toFloat(), dpToPx(90f, context).toFloat()),
                        radius = dpToPx(80f, context).toFloat()
                    )
                )
                .constrainAs(glowEndRef) {
                    top.linkTo(imageRef.top)
                    end.linkTo(imageRef.end)
                }
        )
        Box(
            modifier = Modifier
                .size(380.dp, 180.dp)
                .rotate(165f)
                .clip(RoundedCornerShape(90.dp))
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            colorResource(theme.accentSecondary()),
                            colorResource(R.color.intro_glow_first),
                            colorResource(R.color.intro_glow_second),
                            colorResource(R.color.intro_glow_third),
                            Color.Transparent
                        ),
                        center = Offset(dpToPx(190f, context).toFloat(), dpToPx(90f, context).toFloat()),
                        radius = dpToPx(180f, context).toFloat()
                    )
                )
                .constrainAs(glowWideRef) {
                    // Sits on the image's bottom edge and is centred horizontally on it.
                    bottom.linkTo(imageRef.bottom)
                    centerHorizontallyTo(imageRef)
                }
        )
        Image(
            painter = painterResource(image),
            contentDescription = "",
            modifier = Modifier.constrainAs(imageRef) {
                centerTo(parent)
            }
        )
        // Matches the image's bottom edge, so optional content such as the rating block overlays
        // the lower part of the image.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(contentRef) {
                    bottom.linkTo(imageRef.bottom)
                },
            contentAlignment = Alignment.BottomCenter
        ) {
            // With no content, the empty box still takes part in the layout.
            content?.invoke()
        }
    }
}

/**
 * Picks the image for the given step; compact screens get their own variants.
 */
fun selectStepImageRes(theme: AppTheme, step: Int, isCompactDevice: Boolean): Int {
    // Step 2 ignores the compact flag. Steps 3 to 5 pick a compact or regular resource; for
    // example, step 4 on a compact device returns errorRes(). Any other step falls back to the
    // step 2 resource.
    return when (step) {
        2 -> theme.primaryColorRes()
        3 -> if (isCompactDevice) theme.onPrimaryRes() else theme.onSurfaceRes()
        4 -> if (isCompactDevice) theme.errorRes() else theme.errorVariantRes()
        5 -> if (isCompactDevice) theme.surfaceRes() else theme.surfaceVariantRes()
        else -> theme.primaryColorRes()
    }
}

/** A caption line under a step's image. */
@Composable
fun introCaption(theme: AppTheme, textRes: Int, modifier: Modifier = Modifier) {
    // Text is centred, so with a full-width modifier it sits in the middle of the screen under the
    // content area.
    captionRegularText(
        stringResource(textRes),
        colorResource(theme.primaryText()),
        textAlign = TextAlign.Center,
        modifier = modifier
    )
}
