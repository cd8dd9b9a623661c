/*
 * Hosts the app's Compose UI and applies its theme, locale, deep links and debug tools. onCreate
 * starts theme, update, VPN, ad and locale work in the lifecycle scope, then sets content that
 * provides the font, palette and screen-size locals to Holder. Holder passes the NavHostController
 * to the root FeatureNavigator and applies that navigator's commands to the controller. It also
 * shows or hides an overlay banner based on the root and bottom-bar back stacks and the view
 * model's availability flow. Deep links and the request-from-activity extra arrive through the
 * launch intent, onNewIntent and onStart, and each becomes a navigator call.
 */
package com.ralvidor.connect

import android.Manifest
import android.app.Activity
import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Card
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.metrics.performance.JankStats
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.ads.AdProvider
import banner.OverlayBanner
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import unnamed.LabelText
import locals.LocalAppTheme
import locals.LocalAppFontFamily
import locals.LocalIsCompactScreen
import locals.LocalScreenHeightPx
import locals.LocalScreenWidthPx
import app.config.isProduction
import config.Tabs
import themes.NightTheme
import designsystem.BannerTopPadding
import designsystem.DefaultFontFamily
import designsystem.DefaultSpacing
import designsystem.ScriptFontFamily
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import locale.LocaleManager
import main.MainNavigationApi
import mockgps.MockGpsNavigationApi
import navhost.AppNavHost
import app.navigation2.FeatureNavigator
import app.navigation2.FeatureNavigatorViewModel
import app.navigation2.handleState
import app.device2.DeviceUtils
import oz.CancelFlowRouteProvider
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.compose.koinViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import antivirus.AntivirusBottomNavigationApi
import app.firebase.TraceHelper
import app.perf.PerformanceMonitor
import feature.BottomBarHolderApi
import share.shareText
import theme.ThemeManager
import thememode.ThemeMode
import update.InAppUpdateManager
import app.settings2.AppFlags
import util.dpToPx
import app.vpn.di.VpnViewModel as VpnController
import windowsize.WindowSize
import windowsize.WindowSizeHelper

/**
 * Most collaborators are resolved lazily through Koin, either as injected singletons or as
 * activity-scoped view models. No property is touched before onCreate, so none is resolved at
 * construction.
 */
class MainActivity : AppCompatActivity() {
    private var uiModeManager: UiModeManager? = null
    /**
     * Holds the night bits of the last uiMode seen in onConfigurationChanged. It stays null until
     * that method takes its locale branch, so the theme collector in onCreate passes null to
     * applyNightTheme before then.
     */
    private var nightMode: Int? = null

    /**
     * The root navigator, resolved under the "root" qualifier. Holder gives it the
     * NavHostController and collects its eventFlow, so calls to navigate here reach the graph only
     * after Holder has composed.
     */
    private val navigator: FeatureNavigator by inject(named("root"))
    private val mainViewModel: MainViewModel by viewModel()
    private val adManager: AdProvider by inject()
    private val themeManager: ThemeManager by viewModel()
    private val localeManager: LocaleManager by viewModel()
    private val vpnController: VpnController by viewModel()
    private val windowSizeHelper: WindowSizeHelper by inject()
    private val deviceUtils: DeviceUtils by inject()
    private val updateChecker: InAppUpdateManager by inject()
    private val routeResolver: BottomBarHolderApi by inject()
    private val navRouteProvider: MockGpsNavigationApi by inject()
    private val homeRouteProvider: CancelFlowRouteProvider by inject()
    private val mainTabProvider: MainNavigationApi by inject()
    private val overlayRouteProvider: AntivirusBottomNavigationApi by inject()
    private val splashScreenController: SplashScreenController by inject()

    /**
     * The result launcher is registered as a property initializer because
     * registerForActivityResult has to run before the activity reaches STARTED. It is handed to
     * startInAppUpdate, and any result other than RESULT_OK, including a cancel, finishes the
     * activity.
     */
    private val exitLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(),
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Acts only when the language flow holds a value and the current resources locale differs
        // from Locale(countryCode). Otherwise the new configuration goes straight to super
        // unchanged.
        localeManager.language().value?.let { language ->
            @Suppress("DEPRECATION")
            if (resources.configuration.locale != Locale(language.countryCode)) {
                newConfig.setLocale(Locale(language.countryCode))
                applicationContext.createConfigurationContext(newConfig)
                // Masking keeps only the night bits, so the result is UI_MODE_NIGHT_YES,
                // UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED. nightMode is assigned just above,
                // so the !! below cannot meet null.
                nightMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
                if (themeManager.isSystemTheme().value == true) {
                    applyNightTheme(isNightModeFlag(nightMode!!))
                }
                @Suppress("DEPRECATION")
                resources.updateConfiguration(newConfig, resources.displayMetrics)
            }
        }
        super.onConfigurationChanged(newConfig)
    }

    private fun isNightModeFlag(flag: Int): Boolean =
        flag == Configuration.UI_MODE_NIGHT_YES

    override fun onCreate(savedInstanceState: Bundle?) {
        // The trace opened here is closed by endTrace at the end of onCreate. Everything in
        // between, including the content setup, falls inside it.
        TraceHelper.beginTrace("onCreate")
        mainViewModel.trackInitialGeo()
        mainViewModel.handleDeeplinkRequest()
        // These flags are reset on every creation: the trial start becomes now and the trial is
        // marked inactive. onStart does the same for the boot time and the premium flag.
        AppFlags.setTrialStartMillis(System.currentTimeMillis())
        AppFlags.setTrialActive(false)
        uiModeManager = getSystemService(UI_MODE_SERVICE) as UiModeManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            installSplashScreen().setKeepOnScreenCondition {
                splashScreenController.isLoading && mainViewModel.isInitialized()
            }
        }

        // The five children run concurrently in lifecycleScope and are cancelled when the activity
        // is destroyed. They are launched before super.onCreate, so none of them can rely on the
        // content being set.
        lifecycleScope.launch {
            launch {
                // Each emission of true reapplies the night theme from the last recorded
                // nightMode. A null nightMode gives applyNightTheme a null, which selects
                // ThemeMode.OLD.
                themeManager.isSystemTheme().collect { followsSystem ->
                    if (followsSystem == true) {
                        applyNightTheme(nightMode?.let(::isNightModeFlag))
                    }
                }
            }
            launch { mainViewModel.startInAppUpdate(exitLauncher) }
            launch { vpnController.observeConnection() }
            launch { adManager.preload(this@MainActivity) }
            launch { localeManager.refresh() }
        }
        super.onCreate(savedInstanceState)
        setContent {
            val language by localeManager.language().collectAsStateWithLifecycle()
            val palette by themeManager.palette().collectAsStateWithLifecycle()
            val configuration = LocalConfiguration.current
            val context = LocalContext.current

            // The pixel sizes are remembered without keys, so they are computed once from the
            // first composition's configuration. A later configuration read by this composition
            // does not refresh them.
            val screenWidth by remember {
                mutableFloatStateOf(dpToPx(configuration.screenWidthDp.dp, context))
            }
            // Same rule as the width: it is converted to pixels once, through dpToPx with this
            // composition's context.
            val screenHeight by remember {
                mutableFloatStateOf(dpToPx(configuration.screenHeightDp.dp, context))
            }
            // These scripts need their own font family
            val fontFamily = if (
                language?.countryCode == "hi" ||
                language?.countryCode == "zh" ||
                language?.countryCode == "ko" ||
                language?.countryCode == "ar"
            ) {
                ScriptFontFamily
            } else {
                DefaultFontFamily
            }

            // Everything under Holder reads these locals. LocalIsCompactScreen is reevaluated on
            // each recomposition of this block, while the two pixel sizes are not.
            CompositionLocalProvider(
                LocalAppFontFamily provides fontFamily,
                LocalAppTheme provides palette,
                LocalIsCompactScreen provides (windowSizeHelper.windowSize() == WindowSize.COMPACT),
                LocalScreenWidthPx provides screenWidth,
                LocalScreenHeightPx provides screenHeight,
            ) {
                Holder(navigator)
            }
        }

        window.decorView.apply {
            // The plain assignment replaces any earlier flags on the decor view, and the next
            // statement adds the layout flags on top of it. Swapping the two would drop the layout
            // flags.
            systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            @Suppress("DEPRECATION")
            systemUiVisibility = systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        // Content is drawn edge to edge under the system bars. This is why Holder pads the banner
        // with statusBarsPadding and the debug card with systemBarsPadding.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The picked language's locale and layout direction, on this activity's resources and
        // window (once created, so that the creation does not set them back).
        lifecycleScope.launch { LocaleCollector(this@MainActivity).collectLocale() }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The guard makes this a one-way switch to true. It is the second half of the splash
            // keep condition above.
            if (!mainViewModel.isInitialized()) {
                mainViewModel.setInitialized(true)
            }
        }
        // Ends the trace begun at the top of onCreate.
        TraceHelper.endTrace()
    }

    @Composable
    private fun Holder(
        navigator: FeatureNavigator,
        bottomNavigationViewModel: FeatureNavigatorViewModel = koinViewModel(
            qualifier = named("bottom_navigation"),
            key = "bottom_navigation",
        ),
        tabsSettings: MainNavigationApi = get(),
        navController: NavHostController = rememberNavController(),
    ) {
        // Holder ties the navigation controllers, the system-bar colors and the overlay banner
        // state together. It is called once from setContent, with the root navigator.
        val systemUiController = rememberSystemUiController()
        val palette = LocalAppTheme.current
        val context = LocalContext.current
        val isDebugPanelVisible by mainViewModel.getDebugPanelFlow().collectAsStateWithLifecycle()
        // The view model makes a new state flow at each call: remembered, so that a recomposition does not
        // start it again from false (the banner flickered on and off).
        val isOverlayAvailable by remember(mainViewModel) { mainViewModel.getAntivirusStateFlow() }.collectAsStateWithLifecycle()
        val activity = LocalActivity.current

        // Keyed on the palette, so switching theme repaints the window background and the bar
        // colors. Dark bar icons are used for every palette except NightTheme.
        LaunchedEffect(palette) {
            window.decorView.setBackgroundColor(resources.getColor(palette.backgroundColorRes(), null))
            systemUiController.setStatusBarColor(Color.Transparent)
            systemUiController.systemBarsDarkContentEnabled = palette !is NightTheme
            systemUiController.setNavigationBarColor(Color(context.getColor(palette.navigationBarColorRes())))
        }
        LaunchedEffect(navController) {
            // Gives the navigator the same controller that AppNavHost below uses. The navigator's
            // own navController is read later for deep links and for the root back stack.
            navigator.setNavController(navController)
        }
        LaunchedEffect(navController) {
            // Each command from the navigator is applied to the controller in order. Only
            // IllegalArgumentException is caught: on a TV it ends this activity and opens
            // MainTvActivity, elsewhere it is dropped and collection continues.
            navigator.eventFlow.collect { command ->
                try {
                    command.handleState(navController, this@MainActivity)
                } catch (e: IllegalArgumentException) {
                    // A route that the root graph lacks, as the launch's empty route on a TV: the
                    // TV activity takes over there.
                    if (deviceUtils.isTv()) {
                        finish()
                        startActivity(Intent(this@MainActivity, MainTvActivity::class.java))
                    }
                }
            }
        }
        DisposableEffect(Unit) {
            // The listener ignores its arguments and reads the controller's current destination.
            // Any non-null destination outside the main screen route clears the session-started
            // flag, and landing on the main route leaves the flag as it is.
            val listener = NavController.OnDestinationChangedListener { controller, _, _ ->
                val destination = controller.currentDestination
                if (destination != null && !destination.hasRoute(tabsSettings.mainScreenRoute().route()::class)) {
                    mainViewModel.setSessionStarted(false)
                }
            }
            navController.addOnDestinationChangedListener(listener)
            // Removing the listener on dispose keeps the controller from holding this
            // composition's lambda after Holder leaves.
            onDispose {
                navController.removeOnDestinationChangedListener(listener)
            }
        }

        val launchIntent = activity?.intent
        // The effect is keyed on the intent read at composition and re-runs only when that object
        // changes. It handles the activity's current intent through handleDeepLink.
        LaunchedEffect(launchIntent) {
            handleDeepLink(this@MainActivity.intent)
        }

        val bottomNavController by bottomNavigationViewModel.stateFlow
            .collectAsStateWithLifecycle(initialValue = null)
        // Until the bottom navigation view model emits a controller, a remembered state holding
        // null is used. The effects below then see no bottom destination.
        val bottomBackStackEntry: State<NavBackStackEntry?> = if (bottomNavController != null) {
            bottomNavController!!.currentBackStackEntryAsState()
        } else {
            remember { mutableStateOf(null) }
        }
        val currentBackStackEntry: State<NavBackStackEntry?> =
            navigator.navController?.currentBackStackEntryAsState()
                ?: remember { mutableStateOf(null) }

        // isOffOverlayRoutes is true when neither back stack shows the main tab or the overlay
        // destination. isOverlayDismissed hides the banner after the user closes it, or after the
        // main tab was reached while the overlay was available.
        var isOffOverlayRoutes by remember { mutableStateOf(false) }
        var isOverlayDismissed by remember { mutableStateOf(false) }

        // Recomputes the flag only when both destinations are known. If either is null, the
        // previous value is kept, so the flag starts false and the banner starts hidden.
        LaunchedEffect(bottomBackStackEntry.value, currentBackStackEntry.value, isOverlayDismissed) {
            val currentDestination = currentBackStackEntry.value?.destination
            val bottomDestination = bottomBackStackEntry.value?.destination
            if (currentDestination != null && bottomDestination != null) {
                isOffOverlayRoutes = isOutsideOverlayRoutes(currentDestination, bottomDestination)
            }
        }
        // Cases: available and on an overlay route with the bottom bar on the main tab marks the
        // banner dismissed and returns. Available on another overlay route runs the scan on the IO
        // dispatcher. Unavailable but dismissed clears the dismissal, so the banner can show again
        // next time. Available and off the overlay routes changes nothing.
        LaunchedEffect(isOffOverlayRoutes, isOverlayAvailable, bottomBackStackEntry.value, isOverlayDismissed) {
            val isOnMainTab = bottomBackStackEntry.value?.destination
                ?.hasRoute(mainTabProvider.mainScreenRoute().route()::class)
            if (isOverlayAvailable && !isOffOverlayRoutes) {
                if (isOnMainTab == true) {
                    isOverlayDismissed = true
                    return@LaunchedEffect
                }
                withContext(Dispatchers.IO) {
                    mainViewModel.runAntivirusScan()
                }
            } else if (!isOverlayAvailable && isOverlayDismissed) {
                isOverlayDismissed = false
            }
        }

        // The lambda is remembered without keys, so it keeps the navController from the first
        // composition. Each click pushes the antivirus home route onto that controller.
        val openOverlayDestination: () -> Unit = remember {
            { navController.navigate(overlayRouteProvider.antivirusHomeRoute().route()) }
        }

        Box(modifier = Modifier.background(colorResource(palette.backgroundColorRes()))) {
            AppNavHost(navController = navController)
            // The banner is visible only when all three hold: the overlay is available, both back
            // stacks are off the overlay routes, and the user has not dismissed it. For example,
            // available, off the routes and not dismissed shows it, and then onDismiss hides it.
            OverlayBanner(
                palette = palette,
                visible = isOverlayAvailable && isOffOverlayRoutes && !isOverlayDismissed,
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(top = BannerTopPadding)
                    .padding(horizontal = DefaultSpacing),
                onDismiss = remember { { isOverlayDismissed = true } },
                onClick = openOverlayDestination,
            )
            // The debug card is composed only when both the production-variant check and the view
            // model's debug-panel flow are true. Its offset resets whenever it leaves composition.
            if (isProduction("productionWithDebugPanel") && isDebugPanelVisible) {
                val offset = remember { Animatable(Offset.Zero, Offset.VectorConverter) }
                val scope = rememberCoroutineScope()
                Box(modifier = Modifier.fillMaxSize().systemBarsPadding()) {
                    // Draggable debug card
                    Card(
                        modifier = Modifier
                            .graphicsLayer {
                                translationX = offset.value.x
                                translationY = offset.value.y
                            }
                            .pointerInput(Unit) {
                                detectDragGestures { change, dragAmount ->
                                    change.consume()
                                    // Each drag delta is added to the current offset and snapped
                                    // without animation, and no bound is applied. For example,
                                    // from (0, 0) a drag of (12, -5) moves the card to (12, -5).
                                    scope.launch { offset.snapTo(offset.value + dragAmount) }
                                }
                            },
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            PerformanceView()
                        }
                    }
                }
            }
        }
    }

    @Composable
    fun PerformanceView(monitor: PerformanceMonitor = PerformanceMonitor.obtain()) {
        val stats by monitor.state.collectAsStateWithLifecycle()
        val context = LocalContext.current
        var isTracking by remember { mutableStateOf(false) }
        var isExpanded by remember { mutableStateOf(false) }
        // Each callback is remembered once, so recompositions do not hand new lambdas to the child
        // composables. The frame tracker reports FPS text through onFrameStats into recordFps.
        val onFrameStats: (String) -> Unit = remember { { text -> monitor.recordFps(text) } }
        val toggleExpanded: () -> Unit = remember { { isExpanded = !isExpanded } }
        val shareReport: () -> Unit = remember { { shareText(monitor.getReportFile().readText(), context) } }
        val setTracking: (Boolean) -> Unit = remember {
            { enabled ->
                monitor.enabled = enabled
                isTracking = enabled
            }
        }
        val reset: () -> Unit = remember { { monitor.deleteReport() } }

        // Called on every composition of the panel, whether collapsed or expanded, so frame
        // counting continues while the panel is closed.
        ConditionalJankStatsTracker(onFrameStats)
        if (!isExpanded) {
            FloatingActionButton(onClick = toggleExpanded) {
                Icon(Icons.Filled.Info, contentDescription = "")
            }
        } else {
            val panelColor = MaterialTheme.colorScheme.surface
            val textColor = contentColorFor(panelColor)
            Column(
                modifier = Modifier
                    .background(panelColor)
                    .padding(16.dp),
            ) {
                Row {
                    IconButton(onClick = toggleExpanded) {
                        Icon(Icons.Filled.Close, contentDescription = "")
                    }
                }
                Row {
                    LabelText(text = "Warm Start:", color = textColor)
                    Spacer(modifier = Modifier.width(DefaultSpacing))
                    // A null stats value shows "0" in this row and in each row that uses the elvis
                    // default.
                    LabelText(text = stats?.warmStartTime ?: "0", color = textColor)
                }
                Row {
                    LabelText(text = "Hot Start:", color = textColor)
                    Spacer(modifier = Modifier.width(DefaultSpacing))
                    LabelText(text = stats?.hotStartTime ?: "0", color = textColor)
                }
                Row {
                    LabelText(text = "Used RAM:", color = textColor)
                    Spacer(modifier = Modifier.width(DefaultSpacing))
                    LabelText(text = stats?.usedRam ?: "0", color = textColor)
                }
                Row {
                    LabelText(text = "Total RAM:", color = textColor)
                    Spacer(modifier = Modifier.width(DefaultSpacing))
                    LabelText(text = stats?.totalRam ?: "0", color = textColor)
                }
                Row {
                    LabelText(text = "Max RAM:", color = textColor)
                    Spacer(modifier = Modifier.width(DefaultSpacing))
                    // The integer division truncates, so a maxUsedRam of 1,572,864 shows as 1 MB.
                    // A null value shows 0 MB.
                    LabelText(text = "${(stats?.maxUsedRam ?: 0L) / 1048576} MB", color = textColor)
                }
                Row {
                    LabelText(text = "FPS:", color = textColor)
                    Spacer(modifier = Modifier.width(DefaultSpacing))
                    LabelText(text = stats?.fps ?: "0", color = textColor)
                }
                Row {
                    LabelText(text = "Max FPS:", color = textColor)
                    Spacer(modifier = Modifier.width(DefaultSpacing))
                    LabelText(text = stats?.maxFps ?: "0", color = textColor)
                }
                Row {
                    LabelText(text = "Min FPS:", color = textColor)
                    Spacer(modifier = Modifier.width(DefaultSpacing))
                    LabelText(text = stats?.minFps ?: "0", color = textColor)
                }
                Row {
                    LabelText(text = "ConnectionTime:", color = textColor)
                    Spacer(modifier = Modifier.width(DefaultSpacing))
                    LabelText(text = stats?.connectTime ?: "0", color = textColor)
                }
                Row {
                    LabelText(text = "DisconnectTime:", color = textColor)
                    Spacer(modifier = Modifier.width(DefaultSpacing))
                    LabelText(text = stats?.disconnectTime ?: "0", color = textColor)
                }
                Row {
                    LabelText(text = "toMainTabDuration:", color = textColor)
                    Spacer(modifier = Modifier.width(DefaultSpacing))
                    // These duration rows call toString on a nullable result, so a null stats
                    // object shows the text null rather than 0.
                    LabelText(text = stats?.toMainDuration.toString(), color = textColor)
                }
                Row {
                    LabelText(text = "toSettingsDuration:", color = textColor)
                    Spacer(modifier = Modifier.width(DefaultSpacing))
                    LabelText(text = stats?.toSettingsDuration.toString(), color = textColor)
                }
                Row {
                    LabelText(text = "toChatDuration:", color = textColor)
                    Spacer(modifier = Modifier.width(DefaultSpacing))
                    LabelText(text = stats?.toChatDuration.toString(), color = textColor)
                }
                Row {
                    LabelText(text = "toShieldDuration:", color = textColor)
                    Spacer(modifier = Modifier.width(DefaultSpacing))
                    LabelText(text = stats?.toShieldDuration.toString(), color = textColor)
                }
                Row {
                    LabelText(text = "toBreachDuration:", color = textColor)
                    Spacer(modifier = Modifier.width(DefaultSpacing))
                    LabelText(text = stats?.toBreachDuration.toString(), color = textColor)
                }
                Row {
                    LabelText(text = "toLocationChangerDuration:", color = textColor)
                    Spacer(modifier = Modifier.width(DefaultSpacing))
                    LabelText(text = stats?.toLocationChangerDuration.toString(), color = textColor)
                }
                Row(horizontalArrangement = Arrangement.End) {
                    IconButton(onClick = shareReport) {
                        Icon(Icons.Filled.Share, contentDescription = "")
                    }
                    // The lambda reads isTracking when clicked, not when it was remembered, so
                    // each click flips the current value.
                    IconButton(onClick = remember { { setTracking(!isTracking) } }) {
                        Icon(
                            imageVector = if (isTracking) Icons.Outlined.CheckCircle else Icons.Filled.PlayArrow,
                            contentDescription = "",
                            tint = contentColorFor(MaterialTheme.colorScheme.surface),
                        )
                    }
                    IconButton(onClick = reset) {
                        Icon(Icons.Filled.Refresh, contentDescription = "")
                    }
                }
            }
        }
    }

    @Composable
    fun ConditionalJankStatsTracker(onUpdate: (String) -> Unit = {}) {
        // Everything below runs only in the variant that isProduction("productionWithDebugPanel")
        // accepts. Elsewhere this composable emits nothing.
        if (isProduction("productionWithDebugPanel")) {
            val activityWindow = (LocalView.current.context as? Activity)?.window
            if (activityWindow != null) {
                DisposableEffect(activityWindow) {
                    // JankStats is attached to the activity window with a listener that ignores
                    // each frame report. Tracking is turned off when the window changes or the
                    // composable leaves.
                    val jankStats = JankStats.createAndTrack(activityWindow) { _ -> }
                    onDispose {
                        jankStats.isTrackingEnabled = false
                    }
                }
            }
            var frameCount by remember { mutableIntStateOf(0) }
            var lastFrameTime by remember { mutableLongStateOf(System.nanoTime()) }
            var fps by remember { mutableIntStateOf(0) }
            LaunchedEffect(Unit) {
                while (true) {
                    // Frames are counted until at least one second has passed since lastFrameTime.
                    // The rate is then frames times 1e9 over elapsed nanoseconds: for example, 61
                    // frames in 1,016,000,000 ns gives 60. The loop stops only when the effect is
                    // cancelled.
                    withFrameNanos { frameTime ->
                        frameCount++
                        val elapsed = frameTime - lastFrameTime
                        if (elapsed >= 1_000_000_000L) {
                            fps = (frameCount * 1_000_000_000L / elapsed).toInt()
                            frameCount = 0
                            lastFrameTime = frameTime
                            // The rate is reported once per window of about one second, after the
                            // counter and the window start are reset.
                            onUpdate(fps.toString())
                        }
                    }
                }
            }
        }
    }

    private fun applyNightTheme(isNightModeOn: Boolean?) {
        // Only API 29 and above change anything. Both branches set the default night mode to
        // follow the system, and they differ only in the ThemeMode passed to themeManager: NIGHT
        // for true, OLD for false or null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (isNightModeOn == true) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                themeManager.setThemeMode(ThemeMode.NIGHT)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                themeManager.setThemeMode(ThemeMode.OLD)
            }
        }
    }

    // True when neither destination is the main tab or the overlay's own destination
    private fun isOutsideOverlayRoutes(current: NavDestination, bottom: NavDestination): Boolean {
        // Each of the two routes is checked against both destinations, and the first match returns
        // false. For example, a bottom destination on the main tab returns false on the first pass
        // of the loop.
        for (destination in listOf(mainTabProvider.mainScreenRoute(), overlayRouteProvider.antivirusHomeRoute())) {
            if (bottom.hasRoute(destination.route()::class)) {
                return false
            }
            if (current.hasRoute(destination.route()::class)) {
                return false
            }
        }
        return true
    }

    private fun handleDeepLink(intent: Intent) {
        // A missing data URI becomes the string "null" here, which matches no case and does
        // nothing. The lto link goes through the navigator, while the mock-location link uses the
        // navigator's controller directly and is skipped when that controller is null.
        when (intent.data.toString()) {
            "deeplink://lto" -> {
                navigator.navigate(
                    homeRouteProvider.brabeRelNavType("PUSH_NOTIFICATION").route(),
                )
            }

            "deeplink://mock-location" -> {
                navigator.navController?.navigate(navRouteProvider.mockGpsHomeRoute().route())
            }

            else -> {}
        }
    }

    private fun requestNotificationPermission() {
        // Asks for POST_NOTIFICATIONS only on API 33 and above, and only when
        // windowSizeHelper.isPermissionGranted reports false. The request code 0 has no result
        // handler in this activity.
        if (!windowSizeHelper.isPermissionGranted(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
    }

    override fun onNewIntent(intent: Intent) {
        // The VPN controller's handling runs asynchronously, while the deep link and the extra are
        // handled at once on the calling thread.
        lifecycleScope.launch {
            vpnController.handleIntent(intent)
        }
        handleDeepLink(intent)

        // Any value of the extra, not just request-start-vpn, opens the VPN tab here.
        intent.getStringExtra("request-from-activity")?.let {
            navigator.navigate(
                routeResolver.createBottomBar(Tabs.VPN).route(),
            )
        }
        // Replacing the stored intent makes later reads of intent, such as the request-start-vpn
        // check in onStart, see this one.
        setIntent(intent)
        super.onNewIntent(intent)
    }

    override fun onStart() {
        // These flags are reset on every start: the boot time becomes now and premium is marked
        // inactive.
        AppFlags.setBootTimeMillis(System.currentTimeMillis())
        AppFlags.setPremiumActive(false)
        super.onStart()

        mainViewModel.onStart()
        requestNotificationPermission()
        // Unlike onNewIntent, this route needs the extra to equal request-start-vpn exactly. It
        // runs on every start while the stored intent still carries that extra.
        if (intent.getStringExtra("request-from-activity") == "request-start-vpn") {
            navigator.navigate(
                routeResolver.createBottomBar(Tabs.VPN).route(),
            )
        }
    }

    /**
     * Whether the app is in the foreground, notifications read from the process state
     * (NotificationPoster.isAppInForeground).
     */
    override fun onStop() {
        // super runs first, and then the view model is told about the stop and schedules its work
        // with this activity.
        super.onStop()
        mainViewModel.onStop()
        mainViewModel.scheduleBrabeRel(this)
    }

    /**
     * Exposes the private localeManager of a given activity instance. It returns the same
     * activity-scoped view model that onCreate and onConfigurationChanged use.
     */
    companion object {
        /** The activity's language holder, which LocaleCollector follows. */
        fun getLocaleManagerOf(activity: MainActivity) = activity.localeManager
    }
}
