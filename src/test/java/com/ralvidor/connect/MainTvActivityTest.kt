package com.ralvidor.connect

import android.app.Application
import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import androidx.test.core.app.ApplicationProvider
import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import app.mqtt.EventSubscriber
import java.time.Duration
import logger.AnalyticsLogger
import main.MainNavigationApi
import network.rest.RestSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import oz.CancelFlowRouteProvider
import stubs.backend.BackendServer
import testing.SilentAnalytics
import testing.freshInstall
import testing.otherGraph
import testing.stopAppKoin

/**
 * On a TV the launcher hands over to the TV activity (the launch routes a TV nowhere in the phone's
 * graph), whose fragment graph starts at the splash and takes a fresh install on to the TV intro.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class MainTvActivityTest {
    private val server = BackendServer(0)

    @After
    fun tearDown() {
        server.close()
        stopAppKoin()
    }

    @Test
    fun aTvIsHandedToTheTvActivityWhichGoesFromTheSplashToTheIntro() {
        RestSettings.baseUrl = server.baseUrl()
        // The system's UI mode service reports a TV, as the TV configuration's device's does.
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        // Other parts' graphs and gateways (not bound yet); the analytics services are outside the app.
        loadKoinModules(module {
            single<AnalyticsLogger> { SilentAnalytics }
            single<EventSubscriber> { freshInstall() }
            single<CancelFlowRouteProvider> { otherGraph() }
            single<MainNavigationApi> { otherGraph() }
        })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Other starts (a permission request) are passed over.
        val handedOver = waitFor {
            shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == MainTvActivity::class.java.name }
        }

        val tv = Robolectric.buildActivity(MainTvActivity::class.java, Intent(handedOver)).setup().get()
        val host = tv.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertEquals(R.id.splashFragment, host.navController.graph.startDestinationId)
        waitFor { host.navController.currentDestination?.id?.takeIf { it == R.id.introFragment } }
    }

    private fun <T> waitFor(value: () -> T?): T {
        repeat(150) {
            value()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return value() ?: throw AssertionError("not reached in time")
    }
}
