/*
 * Builds a three-tab bottom navigation screen: a Scaffold whose bottom bar draws one item per tab
 * and whose content is a NavHost with one nested graph per tab. BottomBarHolder owns the
 * NavController, hands it to the injected navigator, and navigates again whenever openTab changes.
 * Each tap goes through onItemClick, which records the selection, marks the quaneTro alert seen
 * for the products tab, sends analytics through trackTabClick, and then navigates while saving and
 * restoring each tab's back stack. LocalBottomNavigationItem and IconWithDot draw each item, with
 * a dot while the alert is reported unseen, and routeForTab picks the NavHost start graph.
 */
package bottomnav

import analytics.AnalyticsApi
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.BottomNavigation
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.navigation
import androidx.navigation.compose.rememberNavController
import theme.AppTheme
import breach.BreachAlertGateway
import unnamed.AppText
import config.Tabs
import app.theme4.Dimens
import app.navigation2.FeatureNavigator
import app.navigation2.registerGraph
import app.settings2.AppFlags
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import bottombar.ProductsNavigationApi
import purchase.PurchaseState
import com.ralvidor.connect.R
import secondary.SecondaryFeature
import bottombar.SettingsBottomBarNavigationApi
import locals.LocalAppTheme
import theme.LocalBottomBarPadding
import analytics.AnalyticsProvider
import bottombar.VpnBottomBarNavigationApi

/**
 * Every dependency defaults to a Koin injection, and theme defaults to LocalAppTheme.current.
 * openTab has no default; it is compared against Tabs constants to decide where to navigate.
 */
@Composable
fun BottomBarHolder(
    featureNavigator: FeatureNavigator = koinInject(named("bottom_navigation")),
    mainTab: VpnBottomBarNavigationApi = koinInject(),
    settingsTab: SettingsBottomBarNavigationApi = koinInject(),
    secondaryFeature: SecondaryFeature = koinInject(),
    purchaseState: PurchaseState = koinInject(),
    productsTab: ProductsNavigationApi = koinInject(),
    theme: AppTheme = LocalAppTheme.current,
    analytics: AnalyticsApi = koinInject(),
    quaneTro: BreachAlertGateway = koinInject(),
    openTab: String,
) {
    val navController = rememberNavController()
    // Starts as null until the gateway's flow emits, and the products dot needs exactly false, so
    // it stays hidden until a real value arrives.
    val isAlertSeen by quaneTro.alertSeen().collectAsStateWithLifecycle(null)
    // Bound to this composition; the click handler uses it to call setAlertSeen without blocking
    // the click callback.
    val coroutineScope = rememberCoroutineScope()

    // Hands the controller to the navigator once for each controller instance, and runs the
    // navigator's commands on it.
    LaunchedEffect(navController) {
        featureNavigator.setNavController(navController)
        featureNavigator.handleCommands(navController)
    }

    // Runs after the first composition and again each time openTab changes. For example, HOME
    // while on the settings route pushes the main route and stops there. An empty openTab while
    // away from the main route stops without navigating. Every other case falls through to the
    // when block below.
    LaunchedEffect(openTab) {
        try {
            // Null when nothing is on the back stack yet, which matches none of the routes it is
            // compared against.
            val currentRoute = navController.currentDestination?.route
            if (openTab == Tabs.HOME && (currentRoute == settingsTab.settingsRoute().route()
                        || currentRoute == secondaryFeature.startScreen().route()
                        || currentRoute == purchaseState.startScreen().route())
            ) {
                // Pushes the main route on top without popping, unlike the when branches below, so
                // the earlier screens stay on the back stack.
                navController.navigate(mainTab.mainRoute().route())
                return@LaunchedEffect
            }
            // An empty openTab while already on the main route falls through to the else branch,
            // which rebuilds the stack around the main route.
            if (openTab.isEmpty() && currentRoute != mainTab.mainRoute().route()) {
                return@LaunchedEffect
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        when (openTab) {
            Tabs.VPN -> navController.navigate(mainTab.mainRoute().route()) {
                // popUpTo(0) with inclusive pops every entry, so the target becomes the only
                // screen on the back stack.
                popUpTo(0) { inclusive = true }
            }

            // Settings is pushed without clearing the stack, so Back returns to the previous
            // screen.
            Tabs.SETTINGS -> navController.navigate(settingsTab.settingsRoute().route())

            Tabs.PRODUCTS -> navController.navigate(productsTab.internalProductsNavRoute().route()) {
                popUpTo(0) { inclusive = true }
            }

            else -> navController.navigate(mainTab.mainRoute().route()) {
                popUpTo(0) { inclusive = true }
            }
        }
    }

    // Rebuilt whenever isAlertSeen changes, so the products dot flag is recomputed. The list order
    // sets the left-to-right order of the items.
    val items = remember(isAlertSeen) {
        mutableStateListOf(
            BottomItemData(
                R.string.bottom_bar_vpn,
                theme.vpnIcon(),
                theme.vpnSelectedIcon(),
                mainTab.rootRoute().route(),
                Tabs.VPN,
            ),
            // The products tab shows a dot until the alert has been seen.
            BottomItemData(
                R.string.bottom_bar_products,
                theme.productsIcon(),
                theme.productsSelectedIcon(),
                productsTab.rootRoute().route(),
                Tabs.PRODUCTS,
                isAlertSeen == false,
            ),
            BottomItemData(
                R.string.bottom_bar_settings,
                theme.settingsIcon(),
                theme.settingsSelectedIcon(),
                settingsTab.rootRoute().route(),
                Tabs.SETTINGS,
            ),
        )
    }

    // Remembered with no keys, so the lambda keeps the navController, tab APIs, analytics and
    // scope from the first composition even if those arguments change later.
    val onItemClick: (BottomItemData) -> Unit = remember {
        { screen ->
            BottomNavigationState.setSelectedTab(screen.tab)
            // Only the products tab clears the alert. The gateway's flow then emits a new value,
            // isAlertSeen changes, and items is rebuilt without the dot.
            if (screen.tab == Tabs.PRODUCTS) {
                coroutineScope.launch {
                    quaneTro.setAlertSeen(true)
                }
            }
            // Runs before navigation and matches screen.route against each tab's root route to
            // pick the events to send.
            trackTabClick(
                route = screen.route,
                mainTab = mainTab,
                settingsTab = settingsTab,
                productsTab = productsTab,
                analytics = analytics,
            )
            // Pops back to the graph's start destination and saves the state of the popped
            // screens. launchSingleTop stops a second copy of the target when it is already on
            // top, and restoreState brings back the target tab's saved stack.
            navController.navigate(screen.route) {
                val startRoute = navController.graph.findStartDestination().route
                if (startRoute != null) {
                    popUpTo(startRoute) { saveState = true }
                }
                launchSingleTop = true
                // The secondary feature's graph route is never restored, so it always opens at its
                // start.
                if (screen.route != secondaryFeature.graph().route()) {
                    restoreState = true
                }
            }
            BottomNavigationState.setTabClicked(true)
        }
    }

    Scaffold(
        backgroundColor = colorResource(theme.bottomBarColor()),
        bottomBar = {
            val navBackStackEntry by navController.currentBackStackEntryAsState()
            val currentDestination = navBackStackEntry?.destination
            BottomNavigation(
                modifier = Modifier.navigationBarsPadding(),
                backgroundColor = colorResource(theme.bottomBarColor()),
                elevation = 0.dp,
            ) {
                // An item counts as selected when the route text of the current destination's
                // parent graph contains the simple class name of the item's route. Because this is
                // a substring check, a tab whose class name appears inside another tab's route
                // text would also show as selected.
                items.forEach { item ->
                    val selected = currentDestination?.parent?.route
                        ?.contains(item.route.javaClass.simpleName) == true
                    LocalBottomNavigationItem(
                        title = item.title,
                        selected = selected,
                        icon = item.unselectedIcon,
                        selectedIcon = item.selectedIcon,
                        selectedColor = theme.bottomBarSelectedColor(),
                        unselectedColor = theme.bottomBarUnselectedColor(),
                        modifier = Modifier.weight(1f),
                        showDot = item.showNotification,
                        dotColor = theme.bottomBarDotColor(),
                        onClick = { onItemClick(item) },
                    )
                }
            }
        },
    ) { innerPaddings ->
        CompositionLocalProvider(LocalBottomBarPadding provides innerPaddings.calculateBottomPadding()) {
            // The start graph follows openTab only as computed here. Each tab is a nested graph
            // filled by registerGraph, and its route is keyed by the class of the tab's root
            // route, which the selection check reads through its simple name.
            NavHost(
                navController = navController,
                startDestination = routeForTab(mainTab, productsTab, openTab),
                modifier = Modifier.padding(innerPaddings),
            ) {
                navigation(
                    startDestination = mainTab.mainRoute().route(),
                    route = mainTab.rootRoute().route()::class,
                ) {
                    registerGraph(mainTab, navController)
                }
                navigation(
                    startDestination = settingsTab.settingsRoute().route()::class,
                    route = settingsTab.rootRoute().route()::class,
                ) {
                    registerGraph(settingsTab, navController)
                }
                navigation(
                    startDestination = productsTab.internalProductsNavRoute().route()::class,
                    route = productsTab.rootRoute().route()::class,
                ) {
                    registerGraph(productsTab, navController)
                }
            }
        }
    }
}

/**
 * title, icon and the colour parameters are resource IDs, resolved here through stringResource,
 * vectorResource and colorResource. dotColor is only read when showDot is true.
 */
@Composable
private fun LocalBottomNavigationItem(
    title: Int,
    selected: Boolean,
    icon: Int,
    selectedIcon: Int,
    selectedColor: Int,
    unselectedColor: Int,
    modifier: Modifier = Modifier,
    showDot: Boolean = false,
    dotColor: Int = 0,
    onClick: () -> Unit,
) {
    // Remembered so the ripple's interaction state survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(bounded = false, color = colorResource(selectedColor)),
                onClick = onClick,
            )
            .padding(vertical = Dimens.itemVerticalPadding, horizontal = Dimens.itemHorizontalPadding),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        IconWithDot(
            icon = if (selected) selectedIcon else icon,
            contentDescription = "",
            tint = if (selected) selectedColor else unselectedColor,
            showDot = showDot,
            dotColor = dotColor,
        )
        // Long labels are cut to one line with an ellipsis, so every item keeps the same height.
        AppText(
            text = stringResource(title),
            color = if (selected) colorResource(selectedColor) else colorResource(unselectedColor),
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}

/**
 * Overlays an optional circular dot on the top-right corner of a 24dp icon, with both colours
 * given as resource IDs.
 */
@Composable
fun IconWithDot(
    icon: Int,
    contentDescription: String,
    tint: Int,
    showDot: Boolean,
    dotColor: Int,
) {
    Box(contentAlignment = Alignment.TopEnd) {
        Icon(
            imageVector = ImageVector.vectorResource(icon),
            contentDescription = contentDescription,
            modifier = Modifier.size(24.dp),
            tint = colorResource(tint),
        )
        if (showDot) {
            // An 8dp circle aligned to the top-right corner and shifted 2dp to the right, so it
            // sticks out past the icon's edge.
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .offset(x = 2.dp, y = 0.dp)
                    .align(Alignment.TopEnd)
                    .clip(CircleShape)
                    .background(colorResource(dotColor)),
            )
        }
    }
}

/**
 * Only PRODUCTS starts the NavHost in the products graph; SETTINGS, HOME, empty and unknown values
 * all start in the main graph.
 */
private fun routeForTab(
    mainTab: VpnBottomBarNavigationApi,
    productsTab: ProductsNavigationApi,
    openTab: String
): Any = when (openTab) {
    Tabs.PRODUCTS -> {
        productsTab.rootRoute().route()
    }

    else -> mainTab.rootRoute().route()
}

/**
 * when compares route by equality against each tab's root route object. Each match sends that
 * tab's analytics events and stores the current time through an AppFlags setter; the products
 * branch sends a single event. Any other route only writes an error log.
 */
private fun trackTabClick(
    route: Any,
    mainTab: VpnBottomBarNavigationApi,
    settingsTab: SettingsBottomBarNavigationApi,
    productsTab: ProductsNavigationApi,
    analytics: AnalyticsApi,
) {
    when (route) {
        mainTab.rootRoute().route() -> {
            analytics.tracker().track("Main screen VPN icon clicked", AnalyticsProvider.AMPLITUDE)
            analytics.tracker().track("navigation_vpn_clicked", AnalyticsProvider.KINESIS)
            AppFlags.setLastAdShownMillis(System.currentTimeMillis())
        }

        settingsTab.rootRoute().route() -> {
            analytics.tracker().track("Main screen settings icon clicked", AnalyticsProvider.AMPLITUDE)
            analytics.tracker().track("navigation_settings_clicked", AnalyticsProvider.KINESIS)
            AppFlags.setLastCheckMillis(System.currentTimeMillis())
        }

        productsTab.rootRoute().route() -> {
            analytics.tracker().track("Products tab bar clicked", AnalyticsProvider.AMPLITUDE)
            AppFlags.setLastSyncMillis(System.currentTimeMillis())
        }

        else -> Log.e("BottomBarHolder", "Unrecognized route: $route")
    }
}
