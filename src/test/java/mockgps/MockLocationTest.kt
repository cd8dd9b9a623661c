package mockgps

import android.Manifest
import android.app.AppOpsManager
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import androidx.compose.ui.test.hasText
import com.ralvidor.connect.MainActivity
import com.ralvidor.connect.R
import java.time.Duration
import logger.AnalyticsLogger
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import app.navigation2.FeatureNavigator
import com.taldezo.mock_gps_impl.navigation.MockGpsDestination
import gateway.FavoritesGateway
import repository.MockGpsRepository
import app.gps.GpsPoint
import androidx.navigation.NavDestination.Companion.hasRoute
import kotlinx.coroutines.flow.first
import org.koin.core.qualifier.named
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import app.auth.SignUpInteractor
import app.result2.Success
import basesubscription.BaseSubscriptionGateway
import kotlinx.coroutines.withTimeout
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import billingstore.BillingStore
import testing.SilentAnalytics
import testing.TestProviderShadow
import testing.deviceOnline
import testing.playServicesOn
import testing.startActivity
import testing.AppStartTest
import testing.createService
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import org.osmdroid.views.MapView
import org.junit.Assert.assertNotEquals
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.taldezo.mock_gps_impl.service.ChangeGpsService
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertHeightIsAtLeast
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.TextLayoutResult
import app.subscription2.SubscriptionGateway
import themes.DefaultAppTheme
import subscription.SubscriptionV3

/**
 * Mock location from the program's start, under the Application's modules: MainActivity's intro,
 * the first paywall's "Continue with limits", the bottom bar's products tab, its mock-location
 * add-on, whose holder starts on the screen that the user's plan and the feature's settings call for.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [TestProviderShadow::class])
class MockLocationTest : AppStartTest() {
    /** The products that the store was asked for. */
    private val asked = mutableListOf<String>()

    override fun tearDown() {
        BillingStore.setCashier(null)
        super.tearDown()
    }

    /**
     * A signed-up user opens mock location, on its paywall while the plan is not bought; with
     * [bought], buys it there (the store paid by the test's cashier) and the tab leaves the paywall.
     */
    private fun toMockLocation(bought: Boolean = false, vpnPlan: SubscriptionV3? = null, price: String = "$49.99"): MainActivity {
        deviceOnline(app, server)
        playServicesOn(app)
        // The analytics services are outside the app.
        val koin = GlobalContext.get().apply { loadModules(listOf(module { single<AnalyticsLogger> { SilentAnalytics } })) }
        val activity = startActivity(MainActivity::class.java)
        tap(text(R.string.introSecondAction))
        tap(text(R.string.paywall_blur_button))
        runBlocking {
            // Signed up as the app signs up; the subscriptions' load that follows finds no plan.
            assertTrue(koin.get<SignUpInteractor>()(SignUpInteractor.GoogleRequest("ada@example.com")).await() is Success)
            withTimeout(60_000) { koin.get<BaseSubscriptionGateway>().observeLastSyncTime().first { it != null } }
            // The user's VPN plan, as the subscriptions' load stores it.
            vpnPlan?.let { koin.get<SubscriptionGateway>().setSubscriptionAccount(it) }
        }
        tap(text(R.string.bottom_bar_products))
        tap(text(R.string.products_gps_title))
        // The catalogue's plan for the paywall's screen.
        shows(app.getString(R.string.mock_gps_premium_price, price))
        BillingStore.setCashier { asked += it; bought }
        if (bought) {
            tap(text(R.string.mock_gps_premium_action))
            until { compose.onAllNodes(hasText(text(R.string.mock_gps_premium_title))).fetchSemanticsNodes().isEmpty() }
            assertEquals(listOf("com.android.veepn.annual.2"), asked)
        }
        return activity
    }

    @Test
    fun aUserWithoutThePlanIsSentToThePremiumPaywallWhosePurchaseTheStoreAnswersUnpaid() {
        toMockLocation()
        shows(text(R.string.mock_gps_premium_title))
        tap(text(R.string.mock_gps_premium_action))
        shows(text(R.string.purchaseFailed_title))
        assertEquals(listOf("com.android.veepn.annual.2"), asked)
        // The paywall stays: the plan was not bought.
        shows(text(R.string.mock_gps_premium_title))
    }

    @Test
    fun aUserWhoseGooglePlayVpnPlanLapsedIsOfferedTheNoGoogleSubsPlan() {
        // The first commit's choice on the VPN plan: a plan of status free (0) from a gateway other than
        // STORE's (13, Google Play's, as the backend's load stores a lapsed Google Play plan) gets the
        // "Mock gps no Google Subs aos" screen's plan; without a plan the "with Google Subs" one (above).
        val lapsed = SubscriptionV3(7, 7, "Weekly", 0, 0, 13, 1_700_000_000, 1_700_604_800, 0, 1)
        toMockLocation(vpnPlan = lapsed, price = "$29.99")
        tap(text(R.string.mock_gps_premium_action))
        shows(text(R.string.purchaseFailed_title))
        assertEquals(listOf("com.android.veepn.annual.4"), asked)
    }

    /** The contrast of two colours, the first drawn over the second. */
    private fun contrast(a: Color, b: Color): Double {
        val (dark, light) = listOf(a.compositeOver(b).luminance(), b.luminance()).sorted()
        return (light + 0.05) / (dark + 0.05)
    }

    /** The app's theme while the user has chosen none. */
    private val theme = DefaultAppTheme()

    /** The contrast of [text], in the colour that its layout draws it, against the colour [behind] (a colour resource) that the screen draws behind it. */
    private fun readable(text: String, behind: Int): Double {
        val node = compose.onAllNodes(hasText(text), useUnmergedTree = true)[0].assertIsDisplayed()
        val layouts = mutableListOf<TextLayoutResult>()
        node.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return contrast(layouts[0].layoutInput.style.color, Color(app.getColor(behind)))
    }

    /** Sends [route] to the root navigator (as the map's favourite buttons do) once its NavHost takes it, until [title] shows. */
    private fun opens(navigator: FeatureNavigator, route: Any, title: String) {
        compose.waitUntil(60_000) { compose.runOnIdle { navigator.navigate(route) } }
        shows(title)
        compose.waitForIdle()
    }

    @Test
    fun aPointSavedToFavouritesIsPickedAgainFromTheList() {
        toMockLocation(bought = true)
        val navigator = GlobalContext.get().get<FeatureNavigator>(named("root"))
        opens(navigator, MockGpsDestination.AddToFavorites("48.8566, 2.3522"), text(R.string.mock_gps_add_favorite_title))
        compose.onNode(hasSetTextAction().and(hasText(text(R.string.mock_gps_favorite_name)))).performTextInput("Eiffel Tower")
        // The coordinates and the name's label read on the screen's background (4.5:1, normal text).
        assertTrue(readable("48.8566, 2.3522", theme.backgroundColor()) >= 4.5)
        assertTrue(readable(text(R.string.mock_gps_favorite_name), theme.backgroundColor()) >= 4.5)
        tap(text(R.string.mock_gps_favorite_save))
        // The saved point is stored and handed back to the screen below.
        val tab = navigator.navController!!
        until {
            tab.currentDestination?.hasRoute(MockGpsDestination.AddToFavorites::class) == false
        }
        assertEquals("add favorite", tab.currentBackStackEntry!!.savedStateHandle.get<Pair<String, GpsPoint>>("point")!!.first)
        // The root navigator stays busy for 800 ms after a back command (the looper's clock, not a wait).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("Eiffel Tower"), runBlocking { GlobalContext.get().get<FavoritesGateway>().observeFavorites().first() }.map { it.name })

        opens(navigator, MockGpsDestination.Favorites, text(R.string.mock_gps_favorites_title))
        shows("48.8566, 2.3522")
        // The list's title (and the back icon, in the same colour) read on its top bar, the theme's.
        assertTrue(readable(text(R.string.mock_gps_favorites_title), theme.toolbarColor()) >= 4.5)
        tap("Eiffel Tower")
        until {
            tab.currentBackStackEntry?.savedStateHandle?.get<Pair<String, GpsPoint>>("point")?.first == "select favorite"
        }
        assertEquals("Eiffel Tower", tab.currentBackStackEntry!!.savedStateHandle.get<Pair<String, GpsPoint>>("point")!!.second.name)
    }

    @Test
    fun coordinatesWrittenLongitudeFirstOrWithOneDirectionLetterAreReadWithoutSwapOrCrash() {
        val gateway = GlobalContext.get().get<location.LocationGateway>()
        val (lat, lng) = gateway.parseCoordinates("2°21'8\"E, 48°51'24\"N")!!
        assertEquals(48.8567, lat, 1e-4)
        assertEquals(2.3522, lng, 1e-4)
        // Only the longitude has its letter: not read, in DMS as in DMM.
        assertEquals(null, gateway.parseCoordinates("48°51'24\", 2°21'8\"E"))
        assertEquals(null, gateway.parseCoordinates("48°51.4', 2°21.13'E"))
    }

    @Test
    fun aUserWithThePlanIsIntroducedOnceByTheOnboarding() {
        toMockLocation(bought = true)
        shows(text(R.string.mock_gps_onboarding_title))
        // The subtitle reads on the screen, the button shows its label.
        assertTrue(readable(text(R.string.mock_gps_onboarding_subtitle), theme.getBackgroundGradientStart()) >= 4.5)
        assertTrue(readable(text(R.string.mock_gps_onboarding_subtitle), theme.getBackgroundGradientEnd()) >= 4.5)
        compose.onAllNodes(hasText(text(R.string.mock_gps_onboarding_button)), useUnmergedTree = true)[0].assertHeightIsAtLeast(16.dp)
        assertTrue(readable(text(R.string.mock_gps_onboarding_button), theme.getSubtitleColor()) >= 4.5)
        tap(text(R.string.mock_gps_onboarding_button))
        // Stored as shown, so the tab starts on the setup from then on; the button goes on to the setup description.
        until {
            runBlocking { GlobalContext.get().get<MockGpsRepository>().onboardingShown.first() }
        }
        goesOn(from = text(R.string.mock_gps_onboarding_title), to = text(R.string.mock_gps_setup_description_title))
    }

    /** The screen titled [to] shows instead of the one titled [from], and stays. */
    private fun goesOn(from: String, to: String) {
        shows(to)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        compose.waitForIdle()
        assertTrue(compose.onAllNodes(hasText(from)).fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodes(hasText(to)).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun theSetupDescriptionIsShownOnceAfterTheOnboarding() {
        val settings = GlobalContext.get().get<MockGpsRepository>()
        runBlocking { settings.setOnboardingShown() }
        toMockLocation(bought = true)
        shows(text(R.string.mock_gps_setup_description_title))
        shows("Open Settings and then About phone")
        tap(text(R.string.mock_gps_setup_description_button))
        until {
            !runBlocking { settings.firstTimePerInstall.first() }
        }
        // Continue goes on to the setup steps (the first: the location permission, which is missing).
        goesOn(from = text(R.string.mock_gps_setup_description_title), to = text(R.string.step3_title))
    }

    /** The user has seen the onboarding and the setup description. */
    private fun pastTheIntroductions() = runBlocking {
        GlobalContext.get().get<MockGpsRepository>().apply { setOnboardingShown(); setFirstTimePerInstall() }
    }

    /** Developer mode is on and this app is the device's mock-location app. */
    private fun developerModeWithThisMockApp() {
        Settings.Secure.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
    }

    @Test
    fun theSetupStepsAskForTheLocationPermissionAndThenLeadToTheMap() {
        pastTheIntroductions()
        // The location permission is missing.
        developerModeWithThisMockApp()
        val activity = toMockLocation(bought = true)
        shows(text(R.string.step3_title))
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // With the device ready the tab leaves the setup steps for the map.
        until {
            compose.onAllNodes(hasText(text(R.string.step3_title))).fetchSemanticsNodes().isEmpty()
        }
    }

    @Test
    fun aPointPickedOnTheMapBecomesTheDevicesPositionUntilItIsStopped() {
        pastTheIntroductions()
        // The device is ready: developer mode, this app as the mock-location app, the location permission.
        developerModeWithThisMockApp()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.37; longitude = 4.89 })
        fun reported() = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        val activity = toMockLocation(bought = true)
        shows(text(R.string.title_select_location))

        // A tap on the map moves the pin there; "Set location" hands the point to the service.
        val map = compose.runOnIdle { mapIn(activity.window.decorView) }!!
        val x = map.width / 4f
        val y = map.height / 4f
        val picked = compose.runOnIdle { map.projection.fromPixels(x.toInt(), y.toInt()) }
        val time = SystemClock.uptimeMillis()
        compose.runOnIdle {
            map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
            map.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tap(text(R.string.virtual_location_button_inactive))
        val started = shadowOf(app).nextStartedService
        assertEquals(ChangeGpsService::class.java.name, started.component!!.className)
        val service = createService(ChangeGpsService::class.java)
        service.withIntent(started).startCommand(0, 1)
        until {
            reported()?.latitude == picked.latitude && reported()?.longitude == picked.longitude
        }
        assertNotEquals(52.37, picked.latitude, 0.01)

        // The point is active, so the button stops the service, and the device reports its real position again.
        tap(text(R.string.virtual_location_button_active))
        val stop = shadowOf(app).nextStartedService
        service.withIntent(stop).startCommand(0, 2)
        until {
            reported()?.latitude == 52.37
        }
    }

    private fun mapIn(view: View): MapView? = view as? MapView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { mapIn(group.getChildAt(it)) } }
}
