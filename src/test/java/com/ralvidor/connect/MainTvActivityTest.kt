package com.ralvidor.connect

import testing.appKoin
import testing.startActivity
import android.app.Application
import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import network.rest.RestSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer
import testing.stopApp
import token.TokenGateway

/** The TV activity on a TV configuration, under the Application's modules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class MainTvActivityTest {
    private val server = BackendServer(0)

    @Before
    fun setUp() {
        RestSettings.baseUrl = server.baseUrl()
        // The system's UI mode service reports a TV, as the TV configuration's device's does.
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        // The analytics services are outside the app.
        appKoin()
    }

    @After
    fun tearDown() {
        stopApp(server)
    }

    /** The launch routes a TV nowhere in the phone's graph: the launcher hands over, and the TV splash takes a fresh install to the intro. */
    @Test
    fun aTvIsHandedToTheTvActivityWhichGoesFromTheSplashToTheIntro() {
        val main = startActivity(MainActivity::class.java)
        // Other starts (a permission request) are passed over.
        val handedOver = waitFor {
            shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == MainTvActivity::class.java.name }
        }
        val navController = startTv(Intent(handedOver))
        assertEquals(R.id.splashFragment, navController.graph.startDestinationId)
        waitFor { navController.currentDestination?.id?.takeIf { it == R.id.introFragment } }
    }

    @Test
    fun anExpiredSessionLeadsToTheForcedLogOutNoticeOnce() {
        val navController = startTv(Intent())
        waitFor { navController.currentDestination?.id?.takeIf { it == R.id.introFragment } }
        val tokens = GlobalContext.get().get<TokenGateway>()
        runBlocking { tokens.saveUserName("EXPIRED") }
        waitFor { navController.currentDestination?.id?.takeIf { it == R.id.forceLogOutFragment } }
        // The expiry is cleared once acted on.
        waitFor { runBlocking { tokens.authStateFlow().first() }.takeIf { it == auth.AuthState.UNKNOWN } }
    }

    private fun startTv(intent: Intent): NavController {
        val tv = startActivity(MainTvActivity::class.java, intent)
        return (tv.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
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
