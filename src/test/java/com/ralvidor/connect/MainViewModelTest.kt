package com.ralvidor.connect

import testing.appKoin
import testing.stopAppKoin
import android.app.AlarmManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.error.AutoConnectRequest
import app.result2.Success
import app.vpn2.CheckFreemium
import app.subscription2.SubscriptionGateway
import com.jaldatra.BrabeRelAlarmManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import network.rest.RestSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import stubs.backend.BackendServer
import vpnconfig.VpnConfigGateway
import testing.deviceOnline

/** The main activity's view model's jobs, as the Application's modules build it: the limited-time offer's alarm, the freemium registration. */
@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<VeepnApplication>()
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))

    @Before
    fun setUp() {
        // the user allowed the app's exact alarms
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // the app's trackers wait for the shield module's bindings (not built yet)
        appKoin()
    }

    @After
    fun tearDown() {
        stopAppKoin()
    }

    /** Asks the view model for the offer's alarm and gives its checks (off the main thread) a second to set it. */
    private fun scheduleOffer(): ShadowAlarmManager.ScheduledAlarm? {
        GlobalContext.get().get<MainViewModel>().scheduleBrabeRel(context)
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            alarms.peekNextScheduledAlarm()?.let { return it }
            Thread.sleep(25)
        }
        return null
    }

    @Test
    fun aFreshInstallGetsTheOfferAlarmHalfAMinuteAhead() {
        val before = System.currentTimeMillis()
        val alarm = scheduleOffer()!!
        assertTrue(alarm.triggerAtTime - before in 30_000L..35_000L)
        assertEquals(BrabeRelAlarmManager::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
    }

    @Test
    fun anOfferAlreadyDueGetsNoAlarm() {
        runBlocking { GlobalContext.get().get<SubscriptionGateway>().setHaveToShowLto(true) }
        assertNull(scheduleOffer())
    }

    @Test
    fun aFreemiumDeviceIsRegisteredWithTheBackendAndGetsTheFreeConfigs() = runBlocking {
        // the registration that the view model runs for the freemium group, against the backend replacement
        val server = BackendServer(0)
        deviceOnline(context, server)
        try {
            val koin = GlobalContext.get()
            val result = koin.get<CheckFreemium>()(AutoConnectRequest()).await()
            assertTrue(result.toString(), result is Success)
            val configs = koin.get<VpnConfigGateway>()
            assertTrue(configs.freemiumFlow().first())
            assertEquals(1, configs.freemiumConfigsFlow().first().size)
        } finally {
            RestSettings.baseUrl = null
            server.close()
        }
    }
}
