/*
 * Builds the onboarding intro screen. IntroScreen collects the current page and theme from view
 * models and forwards lifecycle events and clicks back to IntroViewModel. It also handles
 * navigation to sign-in, the debug panel, a paywall or an upgrade web page, and asks for
 * notification permission on newer Android versions. newIntroInternal receives the page index and
 * lays out three bands over a radial gradient: top text, page-specific content and a bottom block
 * with Continue and Skip. Pages 0, 1 and 2 map to IntroFirstScreen, IntroSecondScreen and
 * IntroThirdScreen. OverlappingBoxes is a small custom layout that stacks children so each
 * overlaps half of the one before.
 */
package com.talnovik.presentation

import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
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
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import appearance.ThemeViewModel
import billing.isInAppBillingAvailable
import buttons.PrimaryButton
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import config.ScreenSource
import config.isFeatureEnabled
import com.ralvidor.connect.R
import debug.DebugRoutes
import app.theme4.Dimens.borderWidth
import app.theme4.Dimens.bottomSpacing
import app.theme4.Dimens.buttonHeight
import app.theme4.Dimens.compactBottomSpacing
import app.theme4.Dimens.compactButtonHeight
import app.theme4.Dimens.compactTitleTextSize
import app.theme4.Dimens.compactTopMargin
import app.theme4.Dimens.contentPadding
import app.theme4.Dimens.cornerRadius
import app.theme4.Dimens.dividerHeight
import app.theme4.Dimens.itemSpacing
import app.theme4.Dimens.sectionSpacing
import app.theme4.Dimens.textSpacing
import app.theme4.Dimens.titleTextSize
import app.theme4.Dimens.topMargin
import navigation.NavigationViewModel
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import permissions.NotificationPermissionHelper
import signin.SignInNavigation
import signin.SignInRoute
import subscription.SubscriptionRoutes
import theme.AppTheme
import themes.DefaultTheme
import themes.SecondaryTheme
import unnamed.AccentResText
import unnamed.BodyText
import unnamed.CaptionResText
import unnamed.CaptionText
import unnamed.FeatureTitleText
import unnamed.LabelText
import unnamed.RatingValueText
import unnamed.TitleText
import unnamed.TwoPartLinkText
import utils.dpToPx
import utils.screenInfo
import web.WebRoutes
import windowsize.WindowSize
import windowsize.WindowSizeProvider

/**
 * Stateless body of the intro: everything it shows depends on the arguments. A null or
 * out-of-range index still draws the bottom buttons, but the title and caption are empty and the
 * middle band has no content.
 */
@Composable
fun newIntroInternal(
    theme: AppTheme,
    index: Int?,
    isCompact: Boolean,
    onContinueClick: () -> Unit = {},
    onSkipClick: () -> Unit = {},
    debugPanelClick: () -> Unit,
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // Screen size comes from the configuration in dp and is converted to pixels, because the
    // gradient center Offset is in pixels. The center is therefore the middle of the screen, not
    // of the padded content.
    val screenWidthPx: Float = dpToPx(configuration.screenWidthDp.dp, context)
    val screenHeightPx: Float = dpToPx(configuration.screenHeightDp.dp, context)

    // Remembered with no key, so the feature flag is read once when this composable enters
    // composition and is not re-read on later recompositions.
    val showDebugPanel by remember {
        mutableStateOf(isFeatureEnabled("productionWithDebugPanel"))
    }

    // Keyed on isCompact so the margin is chosen again if the compact flag changes between
    // compositions.
    val topTextMargin by remember(isCompact) {
        derivedStateOf { if (isCompact) compactTopMargin else topMargin }
    }
    val bottomPadding by remember(isCompact) {
        derivedStateOf { if (isCompact) compactBottomSpacing else bottomSpacing }
    }
    // Yields a title-to-caption pair for the page. Page 1 has a title and an empty caption, and
    // any other index, including null, yields two empty strings. The strings are looked up when
    // the index changes, not on every recomposition.
    val currentTopContent by remember(index) {
        derivedStateOf {
            when (index) {
                0 -> context.getString(R.string.intro_first_title) to context.getString(R.string.intro_first_caption)
                1 -> context.getString(R.string.intro_second_title) to ""
                2 -> context.getString(R.string.intro_third_title) to context.getString(R.string.intro_third_caption)
                else -> "" to ""
            }
        }
    }

    // The gradient background is applied before the padding, so it covers the full area. The side
    // and bottom padding and the system bar insets then shrink the space that the constrained
    // children can use.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.radialGradient(
                    colors = listOf(
                        colorResource(id = theme.gradientStartColor),
                        colorResource(id = theme.gradientEndColor),
                    ),
                    center = Offset(screenWidthPx / 2, screenHeightPx / 2),
                    radius = dpToPx(440.dp, context),
                )
            )
            .padding(start = contentPadding, end = contentPadding, bottom = bottomPadding)
            .systemBarsPadding()
    ) {
        // debugRef is only attached when the debug label is shown; otherwise it stays unused.
        val (topTextRef, contentRef, bottomRef, debugRef) = createRefs()

        // Built once and passed to whichever page composable is current. The page then occupies
        // the band between the bottom of the top text and the top of the bottom block, and
        // fillToConstraints stretches its height to fill exactly that band.
        val contentModifier by remember {
            mutableStateOf(
                Modifier.constrainAs(contentRef) {
                    top.linkTo(topTextRef.bottom)
                    bottom.linkTo(bottomRef.top)
                    height = Dimension.fillToConstraints
                }
            )
        }

        // The debug label is pinned to the top-end corner and opens the debug panel through the
        // click callback.
        if (showDebugPanel) {
            BodyText(
                stringResource(id = R.string.debug_panel),
                colorResource(id = theme.textColor),
                modifier = Modifier
                    .constrainAs(debugRef) {
                        top.linkTo(parent.top)
                        end.linkTo(parent.end)
                    }
                    .clickable(onClick = debugPanelClick),
            )
        }

        IntroTopText(
            title = currentTopContent.first,
            caption = currentTopContent.second,
            isCompact = isCompact,
            theme = theme,
            modifier = Modifier.constrainAs(topTextRef) {
                // Only the top edge is constrained. The full width comes from IntroTopText's own
                // fillMaxWidth, and the compact or regular margin sets how far below the top it
                // starts.
                top.linkTo(parent.top, margin = topTextMargin)
            },
        )

        // The third page takes no isCompact flag, so its layout is the same in both size classes.
        when (index) {
            0 -> IntroFirstScreen(theme = theme, isCompact = isCompact, modifier = contentModifier)
            1 -> IntroSecondScreen(theme = theme, isCompact = isCompact, modifier = contentModifier)
            2 -> IntroThirdScreen(theme = theme, modifier = contentModifier)
            else -> Unit
        }

        IntroBottom(
            theme = theme,
            onContinueClick = onContinueClick,
            onSkipClick = onSkipClick,
            isCompact = isCompact,
            modifier = Modifier.constrainAs(bottomRef) {
                // The bottom block is pinned to the parent's bottom. That edge already sits inside
                // bottomPadding and the system bar insets, so the block ends above both.
                bottom.linkTo(parent.bottom)
            },
        )
    }
}

/**
 * Full-width Continue button, a gap, then a two-part text whose link part triggers Skip. Every
 * parameter has a default, so it can be called with no arguments; the defaults are the default
 * theme, no-op clicks and compact sizing.
 */
@Composable
fun IntroBottom(
    theme: AppTheme = DefaultTheme(),
    onContinueClick: () -> Unit = {},
    onSkipClick: () -> Unit = {},
    isCompact: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Uses the same compact or regular spacing pair as the outer bottom padding in
    // newIntroInternal, and the button height switches the same way.
    val spacerHeight by remember(isCompact) {
        derivedStateOf { if (isCompact) compactBottomSpacing else bottomSpacing }
    }
    val primaryButtonHeight by remember(isCompact) {
        derivedStateOf { if (isCompact) compactButtonHeight else buttonHeight }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        PrimaryButton(
            stringResource(id = R.string.intro_continue),
            theme,
            colorResource(id = theme.buttonColor),
            colorResource(id = theme.buttonTextColor),
            Modifier
                .fillMaxWidth()
                .height(primaryButtonHeight),
            onClick = onContinueClick,
        )
        Spacer(modifier = Modifier.height(spacerHeight))
        TwoPartLinkText(
            stringResource(id = R.string.intro_skip_prefix),
            theme.secondaryTextColor,
            theme.linkColor,
            stringResource(id = R.string.intro_skip_link),
            Modifier.wrapContentWidth(),
            onSkipClick,
        )
    }
}

/**
 * First intro page, with everything stacked toward the bottom. The rating row sits between two
 * spacers of equal weight, so it is centered in whatever height is left over above the carousel
 * and the Trustpilot block.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun IntroFirstScreen(
    theme: AppTheme,
    isCompact: Boolean,
    modifier: Modifier = Modifier,
    initialPage: Int = 0,
) {
    // Starts at initialPage with an offset of minus half a page, so the first view of the carousel
    // is shifted by half a page from that page's normal position.
    val pagerState = rememberPagerState(initialPage = initialPage, initialPageOffsetFraction = -0.5f)
    // The gap below the Trustpilot block is itemSpacing on compact screens and bottomSpacing
    // otherwise.
    val endSpacing by remember(isCompact) {
        derivedStateOf { if (isCompact) itemSpacing else bottomSpacing }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .then(modifier),
        verticalArrangement = Arrangement.Bottom,
    ) {
        Spacer(modifier = Modifier.weight(1f))
        IntroFirstScreenImage(theme)
        Spacer(modifier = Modifier.weight(1f))
        // Each page is a fixed 300dp wide with contentPadding between pages, so a screen wider
        // than that shows part of the next page. A beyondBoundsPageCount of 3 with only 3 pages
        // keeps every page composed.
        HorizontalPager(
            pageCount = 3,
            modifier = Modifier.wrapContentHeight(),
            state = pagerState,
            pageSize = PageSize.Fixed(300.dp),
            beyondBoundsPageCount = 3,
            pageSpacing = contentPadding,
        ) { page ->
            Image(
                painter = painterResource(
                    id = when (page) {
                        // With a page count of 3, only indexes 0 to 2 reach this block, so the
                        // else branch is only a fallback to the first image.
                        0 -> theme.firstPageImage
                        1 -> theme.secondPageImage
                        2 -> theme.thirdPageImage
                        else -> theme.firstPageImage
                    }
                ),
                contentDescription = "",
                alignment = Alignment.CenterStart,
            )
        }
        // The gap above the Trustpilot block is the regular bottomSpacing in both size classes;
        // only the gap below it changes with isCompact.
        Spacer(modifier = Modifier.height(bottomSpacing))
        TrustpilotBlock(theme)
        Spacer(modifier = Modifier.height(endSpacing))
    }
}

/**
 * Centered row of two decorative images around a column with the rating title and caption, with
 * contentPadding gaps on both sides.
 */
@Composable
fun IntroFirstScreenImage(theme: AppTheme = DefaultTheme()) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(painter = painterResource(id = theme.ratingLeftImage), contentDescription = "")
        Spacer(modifier = Modifier.width(contentPadding))
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            AccentResText(R.string.intro_rating_title, theme.accentColor)
            CaptionResText(R.string.intro_rating_caption, theme.textColor)
        }
        Spacer(modifier = Modifier.width(contentPadding))
        Image(painter = painterResource(id = theme.ratingRightImage), contentDescription = "")
    }
}

/**
 * Entry composable for the intro. All dependencies default to Koin lookups, and the navigator is
 * the view model registered under the "root" qualifier.
 */
@Composable
fun IntroScreen(
    viewModel: IntroViewModel = koinViewModel(),
    signInNavigation: SignInNavigation = koinInject(),
    subscriptionRoutes: SubscriptionRoutes = koinInject(),
    navigator: NavigationViewModel = koinViewModel(qualifier = named("root")),
    webRoutes: WebRoutes = koinInject(),
    themeViewModel: ThemeViewModel = koinViewModel(),
    debugRoutes: DebugRoutes = koinInject(),
    notificationPermission: NotificationPermissionHelper = koinInject(),
    windowSizeProvider: WindowSizeProvider = koinInject(),
) {
    // The raw theme is still used below for the system bar color, so with SecondaryTheme the bars
    // follow that theme while the content uses the default one.
    val theme by themeViewModel.theme.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // The intro has no variant for SecondaryTheme, so it falls back to the default one
    val introTheme by remember(theme) {
        derivedStateOf { if (theme is SecondaryTheme) DefaultTheme() else theme }
    }
    // Remembered without a key, so the size class is read once and a later change from the
    // provider does not update this flag.
    val isCompact by remember {
        mutableStateOf(windowSizeProvider.sizeClass == WindowSize.COMPACT)
    }
    val currentPage by viewModel.currentPage.collectAsStateWithLifecycle()

    // Recreated whenever currentPage changes so the lambda always passes the latest page to the
    // view model. While the page is null, Continue does nothing.
    val onContinueClick: () -> Unit = remember(currentPage) {
        { currentPage?.let { viewModel.onContinueClick(it) } }
    }
    // The view model is notified before navigation. The sign-in route carries the INTRO screen
    // source name so the next screen knows where the user came from.
    val onSkipClick: () -> Unit = remember {
        {
            viewModel.onSkipClick()
            navigator.navigate(SignInRoute.create(signInNavigation.destination, ScreenSource.INTRO.name))
        }
    }
    val onDebugPanelClick: () -> Unit = remember {
        { navigator.navigate(debugRoutes.debugPanel.route()) }
    }

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Forwards every lifecycle event of the current owner to the view model. Keying on the
    // lifecycle removes the observer from the old owner and attaches a new one if the owner
    // changes, and the observer is removed when this leaves composition.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event -> viewModel.onLifecycleEvent(event) }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    // Runs once per distinct non-null page value: it marks the page as shown and records a page
    // view with the screen info. A repeated emission of the same page does not rerun it.
    LaunchedEffect(currentPage) {
        currentPage?.let { page ->
            viewModel.onPageShown(page)
            viewModel.trackPageView(screenInfo(context), page)
        }
    }

    // Runs on every recomposition and sets the status and navigation bar color from the collected
    // theme.
    rememberSystemUiController().setSystemBarsColor(colorResource(id = theme.systemBarsColor))

    // While openUpgrade is true, it goes to the in-app paywall if billing is available. Otherwise
    // it opens a web view with the intro upgrade link, the upgrade title and a visible toolbar.
    // Both paths pass or use the INTRO source.
    if (viewModel.openUpgrade.collectAsStateWithLifecycle(initialValue = false).value) {
        if (isInAppBillingAvailable(context)) {
            navigator.navigate(subscriptionRoutes.paywall.route(ScreenSource.INTRO.name))
        } else {
            val webViewRoute = webRoutes.webView
            val url = context.getString(R.string.upgrade_link_utm_intro)
            val title = context.getString(R.string.main_upgrade)
            navigator.navigate(webViewRoute.route(url = url, title = title, showToolbar = true))
        }
    }

    // A single remembered callback is shared by the launcher result and the permission helper, so
    // both paths report a grant to the view model the same way.
    val onPermissionGranted: () -> Unit = remember {
        { viewModel.onNotificationPermissionGranted(context) }
    }
    // The result callback acts only on a grant; a denial is ignored here.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            onPermissionGranted()
        }
    }
    // Runs once when IntroScreen enters composition. The request is only made on API level 33 and
    // above, where notification permission is granted at runtime.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= 33) {
            notificationPermission.requestPermission(permissionLauncher, onPermissionGranted)
        }
    }

    newIntroInternal(
        theme = introTheme,
        index = currentPage,
        isCompact = isCompact,
        onContinueClick = onContinueClick,
        onSkipClick = onSkipClick,
        debugPanelClick = onDebugPanelClick,
    )
}

/**
 * Second intro page: two feature cards stacked toward the bottom of the band. The gap between the
 * cards and the gap below them both grow when the screen is not compact.
 */
@Composable
fun IntroSecondScreen(
    theme: AppTheme,
    isCompact: Boolean,
    modifier: Modifier = Modifier,
) {
    val featureSpacing by remember(isCompact) {
        derivedStateOf { if (isCompact) compactBottomSpacing else bottomSpacing }
    }
    val endSpacing by remember(isCompact) {
        derivedStateOf { if (isCompact) bottomSpacing else sectionSpacing }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        IntroSecondScreenFeature(
            theme,
            R.string.intro_feature_one_title,
            R.string.intro_feature_one_description,
            theme.firstFeatureImage,
        )
        Spacer(modifier = Modifier.height(featureSpacing))
        IntroSecondScreenFeature(
            theme,
            R.string.intro_feature_two_title,
            R.string.intro_feature_two_description,
            theme.secondFeatureImage,
        )
        Spacer(modifier = Modifier.height(endSpacing))
    }
}

/**
 * Places the image box first and the card second inside OverlappingBoxes, so the card starts
 * halfway down the image and is drawn over its lower half. The card's sectionSpacing top padding
 * keeps its text below the overlapped part.
 */
@Composable
private fun IntroSecondScreenFeature(
    theme: AppTheme,
    titleRes: Int,
    descriptionRes: Int,
    imageRes: Int,
) {
    OverlappingBoxes {
        Box(contentAlignment = Alignment.Center) {
            Image(painter = painterResource(id = imageRes), contentDescription = null)
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colorResource(id = theme.cardBackgroundColor), RoundedCornerShape(cornerRadius))
                .border(borderWidth, colorResource(id = theme.cardBorderColor), RoundedCornerShape(cornerRadius))
                .padding(start = contentPadding, top = sectionSpacing, end = contentPadding, bottom = contentPadding)
        ) {
            FeatureTitleText(stringResource(id = titleRes), colorResource(id = theme.textColor))
            Spacer(modifier = Modifier.height(textSpacing))
            BodyText(stringResource(id = descriptionRes), colorResource(id = theme.textColor))
        }
    }
}

/**
 * Third intro page: one image centered in the full band given by the modifier.
 */
@Composable
fun IntroThirdScreen(
    theme: AppTheme,
    modifier: Modifier,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(modifier),
        contentAlignment = Alignment.Center,
    ) {
        Image(painter = painterResource(id = theme.thirdScreenImage), contentDescription = "")
    }
}

/**
 * Centered title and caption. The title size switches between compact and regular. The caption and
 * the spacer above it are always laid out, even when the caption is empty.
 */
@Composable
fun IntroTopText(
    title: String,
    caption: String,
    isCompact: Boolean = false,
    theme: AppTheme = DefaultTheme(),
    modifier: Modifier = Modifier,
) {
    val titleSize by remember(isCompact) {
        derivedStateOf { if (isCompact) compactTitleTextSize else titleTextSize }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TitleText(
            title,
            colorResource(id = theme.textColor),
            fontSize = titleSize,
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(textSpacing))
        CaptionText(
            caption,
            colorResource(id = theme.captionColor),
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Children are measured with the incoming constraints unchanged. The layout is as wide as the
 * widest child, and each child is centered horizontally.
 */
@Composable
fun OverlappingBoxes(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Layout(content = content, modifier = modifier) { measurables, constraints ->
        val placeables = measurables.map { it.measure(constraints) }
        // With no children, both width and height fall back to 0.
        val width = placeables.maxOfOrNull { it.width } ?: 0
        // Each child starts halfway down the previous one, so consecutive boxes overlap
        val offsets = mutableListOf<Int>()
        var top = 0
        placeables.forEach { placeable ->
            offsets.add(top)
            // Only half of each child's height is added. For heights 100 and 80, the offsets are 0
            // and 50, and the increment after the last child is never used.
            top += placeable.height / 2
        }
        // The height is the lowest bottom edge among the children. For the example above it is
        // max(0+100, 50+80) = 130, not the sum of the heights.
        val height = placeables.indices.maxOfOrNull { offsets[it] + placeables[it].height } ?: 0
        layout(width, height) {
            placeables.forEachIndexed { position, placeable ->
                placeable.placeRelative((width - placeable.width) / 2, offsets[position])
            }
        }
    }
}

/**
 * Row with the Trustpilot logo and stars, then an inner row that fills the remaining width. The
 * rating text "4.9" is right-aligned and the reviews label left-aligned, with a thin divider
 * between them.
 */
@Composable
fun TrustpilotBlock(theme: AppTheme) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(painter = painterResource(id = theme.trustpilotLogo), contentDescription = "")
        Spacer(modifier = Modifier.width(itemSpacing))
        Image(painter = painterResource(id = theme.trustpilotStars), contentDescription = "")
        Spacer(modifier = Modifier.width(itemSpacing))
        // Both texts have weight 1, so they split the leftover width equally and the divider stays
        // in the middle of the space after the images.
        Row(modifier = Modifier.fillMaxWidth()) {
            RatingValueText(
                "4.9",
                colorResource(id = theme.textColor),
                textAlign = TextAlign.End,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = textSpacing),
            )
            Spacer(
                modifier = Modifier
                    .height(dividerHeight)
                    .width(borderWidth)
                    .background(colorResource(id = theme.dividerColor))
            )
            LabelText(
                stringResource(id = R.string.intro_reviews),
                colorResource(id = theme.textColor),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = textSpacing),
            )
        }
    }
}
