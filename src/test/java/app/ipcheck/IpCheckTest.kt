/*
 * Starts a Koin context with a client factory and the IP-check module, and points the device at a
 * local backend server. It then asks for an immediate refresh and polls until the check settles.
 * The checker exposes two observable values, ipResult and checkState, and the test expects the
 * loopback address from both and the "Loopback" city from the result.
 */
package app.ipcheck

import android.app.Application
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network2.ClientFactory
import network2.ClientFactoryImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.backend.BackendServer
import testing.deviceOnline
import testing.stopApp

/** "Your IP": the public address and its geo record, from the backend replacement's IP echo. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IpCheckTest {
    /**
     * Port 0 lets the server take any free port, and tearDown hands the server to stopApp after
     * each test.
     */
    private val server = BackendServer(0)

    @After
    fun tearDown() {
        stopApp(server)
    }

    @Test
    fun theCheckFindsThisDevicesAddressAndItsPlace() = runBlocking {
        val context: Application = RuntimeEnvironment.getApplication()
        deviceOnline(context, server)
        val koin = startKoin {
            androidContext(context)
            modules(module { single<ClientFactory> { ClientFactoryImpl() } }, ipCheckModule())
        }.koin
        val checker = koin.get<IpChecker>()
        checker.refreshIpAfter(0)
        withTimeout(10_000) {
            // Both conditions are needed, because the result and the state may change at different
            // moments; the loop polls every 50 ms and withTimeout fails the test after 10 s.
            while (checker.ipResult.value == null || checker.checkState.value == IpCheckState.Checking) delay(50)
        }
        assertEquals("127.0.0.1", (checker.checkState.value as IpCheckState.Found).ip)
        assertEquals("127.0.0.1", checker.ipResult.value!!.ip)
        assertEquals("Loopback", checker.ipResult.value!!.city)
    }
}
