package app.shortcut

import testing.*
import android.app.Application
import android.content.pm.ShortcutManager
import androidx.test.core.app.ApplicationProvider
import app.subscription2.SubscriptionGateway
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import subscription.SubscriptionV3

/** The launcher's connect shortcut: pushed once the subscription is in force, opening the main screen to connect. */
@RunWith(RobolectricTestRunner::class)
class VpnShortcutTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun tearDown() = stopAppKoin()

    private fun dynamicShortcuts() = context.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts

    @Test
    fun theShortcutComesWithASubscriptionInForce() = runBlocking {
        // the Application's modules, as it loaded them (a fresh install: no token)
        val koin = GlobalContext.get()
        assertEquals(0, dynamicShortcuts().size)
        val now = System.currentTimeMillis() / 1000
        koin.get<SubscriptionGateway>().setSubscriptionAccount(SubscriptionV3(1, 2, "Annual", 1, 1, 13, now - 100, now + 10_000, 0, 1))
        repeat(200) { if (dynamicShortcuts().isEmpty()) Thread.sleep(25) }
        val shortcut = dynamicShortcuts().single()
        assertEquals("request-start-vpn", shortcut.intent!!.getStringExtra("request-from-activity"))
    }
}
