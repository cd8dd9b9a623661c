/*
 * Launches MainActivity against a local backend stub whose latest version is one above the
 * installed version code, then waits for the update dialog. The order matters: the device goes
 * online and Koin starts before the route is set and the activity launched, so the launch's check
 * sees the newer version. The last assertion reads the root navigator's controller to show that
 * navigation stayed on the splash.
 */
package com.ralvidor.connect

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.test.core.app.ApplicationProvider
import app.foreground.AppUtils
import app.navigation2.FeatureNavigator
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import stubs.backend.VersionRoutes
import testing.appKoin
import testing.deviceOnline
import testing.startActivity
import testing.stopApp

/**
 * The launch's update check asks the backend replacement for the latest version: a newer one
 * keeps the splash and offers the update in its dialog instead of going on to the intro.
 */
@RunWith(RobolectricTestRunner::class)
class VersionCheckTest {
    private val server = BackendServer(0)

    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = stopApp(server)

    @Test
    fun aNewerVersionOnTheBackendOffersTheUpdateInsteadOfTheIntro() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        deviceOnline(app, server)
        appKoin()
        val current = GlobalContext.get().get<AppUtils>().versionCode()
        // current + 1 makes the backend's version strictly newer, for example code 120 against
        // 121; the other two arguments are passed as they stand.
        server.route(VersionRoutes::class.java).setLatest(current + 1, "99.0.0", 0)
        startActivity(MainActivity::class.java)
        // Each poll advances the main looper by 20 ms so that posted and delayed work runs, then
        // looks for the dialog's title. Thirty seconds caps the wait.
        compose.waitUntil(30_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            compose.onAllNodes(hasText(app.getString(R.string.playStoreDialogTitle))).fetchSemanticsNodes().isNotEmpty()
        }
        val navController = GlobalContext.get().get<FeatureNavigator>(named("root")).navController!!
        // hasRoute matches the typed Splash route, so this fails if the launch went on to the
        // intro.
        assertTrue(navController.currentDestination!!.hasRoute(Splash::class))
    }
}
