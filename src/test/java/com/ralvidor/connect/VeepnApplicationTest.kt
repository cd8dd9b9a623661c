/*
 * Starts the Application under Robolectric, checks that it registers itself as the app context,
 * and checks that Koin resolves the start's singletons. It then waits up to ten seconds for the
 * initialization work to give the device's identifiers to Crashlytics. The keys are read off the
 * shared FirebaseCrashlytics instance, so the test depends on that work finishing off the test
 * thread. tearDown stops Koin after each test.
 */
package com.ralvidor.connect

import testing.stopAppKoin
import androidx.test.core.app.ApplicationProvider
import app.catalog.BillingManager
import app.device2.DeviceUtils
import app.vpn.VpnApplication
import com.google.firebase.crashlytics.FirebaseCrashlytics
import errors.ErrorDispatcher
import kotlinx.coroutines.CoroutineScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import reporting.CrashReporter

/** The Application that the manifest names starts Koin with its module list, and the start's singletons resolve. */
@RunWith(RobolectricTestRunner::class)
class VeepnApplicationTest {
    @After
    fun tearDown() {
        stopAppKoin()
    }

    @Test
    fun theApplicationStartsWithItsModules() {
        val app = ApplicationProvider.getApplicationContext<VeepnApplication>()
        // The Application already exists here, so the global Koin context read next is the one it
        // started.
        assertSame(app, VpnApplication.appContext())
        val koin = GlobalContext.get()
        // Each get throws if its binding is missing or fails to build, so these lookups act as the
        // assertions; the scope is found by its name qualifier, not by type alone.
        koin.get<CoroutineScope>(named("initialization_manager"))
        koin.get<CrashReporter>()
        koin.get<ErrorDispatcher>()
        koin.get<BillingManager>()
        koin.get<SplashScreenController>()
        // AppInitializer's start work, on the initialization scope: the crash reporter gets the device's keys.
        val device = koin.get<DeviceUtils>()
        val crashlytics = FirebaseCrashlytics.getInstance()
        // Polls every 20 ms for up to ten seconds because the keys are set asynchronously on the
        // initialization scope. If they never arrive, the loop ends and the assertion below fails
        // against null.
        val end = System.currentTimeMillis() + 10_000
        while (crashlytics.customKeys["device_id"] == null && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(device.deviceId(), crashlytics.customKeys["device_id"])
        // The user id comes from udid while the custom key comes from deviceId, two separate
        // values of DeviceUtils.
        assertEquals(device.udid(), crashlytics.userId)
    }
}
