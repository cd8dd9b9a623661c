package com.ralvidor.connect

import testing.appKoin
import testing.deviceOnline
import testing.startActivity
import android.os.Looper
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraph.Companion.findStartDestination
import app.navigation2.FeatureNavigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import testing.stopApp

/**
 * The launcher activity under the Application's modules: its root NavHost starts at the splash,
 * and the launch routing takes a fresh install on to the intro carousel, once the launch has
 * synced the VPN server configs from the backend replacement.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = BackendServer(0)

    @After
    fun tearDown() {
        stopApp(server)
    }

    @Test
    fun aFreshInstallStartsAtTheSplashAndGoesToTheIntro() {
        deviceOnline(androidx.test.core.app.ApplicationProvider.getApplicationContext(), server)
        // The analytics services are outside the app.
        appKoin()
        startActivity(MainActivity::class.java)
        val navController = GlobalContext.get().get<FeatureNavigator>(named("root")).navController!!
        assertTrue(navController.graph.findStartDestination().hasRoute(Splash::class))
        var looks = 0
        while (looks++ < 100 && navController.currentDestination?.route?.startsWith(INTRO) != true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(100)
        }
        assertTrue(navController.currentDestination?.route.orEmpty().startsWith(INTRO))
        // The launch's sync (its own coroutine) has stored the backend's configs.
        val configs = GlobalContext.get().get<vpnconfig.VpnConfigGateway>()
        val amsterdam = { runBlocking(kotlinx.coroutines.Dispatchers.IO) { configs.fetchRegionConfig("udp", "nl") }?.items?.map { it.domain } }
        looks = 0
        while (looks++ < 100 && amsterdam() == null) Thread.sleep(100)
        assertEquals(listOf("nl-ovpn1.vpn.test"), amsterdam())
    }

    private companion object {
        const val INTRO = "com.talnovik.presentation.navigation.IntroNavigation.Intro"
    }
}
