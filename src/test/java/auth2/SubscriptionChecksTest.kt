/*
 * Feeds every subscription code in a fixed list through two connect paths and checks that the same
 * four classes get through both. On the main screen, handleConnectClick runs with a launcher that
 * records the current code whenever the consent intent is launched, so a recorded code means the
 * checks passed. For the tile, consent, notification permission and the battery setting are all
 * granted, and the status use case is rebound to return the current code. The first value of
 * checkReady then tells whether the code passed. One mutable code state links the loop to both the
 * launcher and the rebound use case.
 */
package auth2

import testing.*
import android.Manifest
import android.os.PowerManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import app.subscription2.SubscriptionStatusUseCase
import com.main.presentation.MainViewModel
import com.main.presentation.handleConnectClick
import com.quick.settings.QuickSettingTileService
import com.ralvidor.connect.VeepnApplication
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import stubs.backend.BackendServer

/**
 * The subscription checks in front of a connect, over every code the state resolver gives: the
 * main screen's power button and the Quick Settings tile let through only the states in force
 * (ThreeUnits, SevenUnits, TwelveUnits, ThirteenUnits), as the first commit's own rules do.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionChecksTest {
    private val server = BackendServer(0)
    private val context = ApplicationProvider.getApplicationContext<VeepnApplication>()
    /**
     * Thirteen codes, with zeros given for those that take two arguments.
     */
    private val codes = listOf(OneUnit(), ThreeUnits(0, 0), FourUnits(), FiveUnits(), SixUnits(), SevenUnits(), EightUnits(),
        NineUnits(), ElevenUnits(), TwelveUnits(), ThirteenUnits(), FourteenUnits(), SpanUnits(0, 0))
    /**
     * Compared by class only, so constructor arguments do not affect the check.
     */
    private val inForce = listOf(ThreeUnits(0, 0), SevenUnits(), TwelveUnits(), ThirteenUnits()).map { it.javaClass }

    @After
    fun tearDown() {
        stopApp(server)
    }

    @Test
    fun onlyTheStatesInForceGetPastTheMainScreensAndTheTilesChecks() = runBlocking {
        deviceOnline(context, server)
        val koin = appKoin("access-token")
        // The main screen: with no VPN consent yet, a check passed asks for the consent.
        ShadowVpnService.setPrepareResult(android.content.Intent("android.net.VpnService"))
        val asked = mutableListOf<Code>()
        val code = mutableStateOf<Code>(OneUnit())
        val launcher = object : ActivityResultLauncher<android.content.Intent>() {
            // Records which code was current when launch was called.
            override fun launch(input: android.content.Intent, options: ActivityOptionsCompat?) { asked += code.value }
            override fun unregister() {}
            // Reading the contract throws.
            override val contract: ActivityResultContract<android.content.Intent, *> get() = throw UnsupportedOperationException()
        }
        val viewModel = koin.get<MainViewModel>()
        for (each in codes) {
            code.value = each
            // Passes null and mutableStateOf(false) directly; the other arguments come from Koin,
            // one of them under the root qualifier.
            handleConnectClick(null, koin.get(), viewModel, mutableStateOf(false), koin.get(), koin.get(),
                koin.get(named("root")), koin.get(), koin.get(), launcher, context, code, koin.get())
            // Clears any dialog the check raised before the next code is tried.
            viewModel.dismissDialog()
        }
        // Order counts too: the recorded codes must match the in-force list in its order.
        assertEquals(inForce, asked.map { it.javaClass })

        // The tile, with the consent, the notification permission and battery optimisation left.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(context.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(context.packageName, true)
        koin.loadModules(listOf(org.koin.dsl.module {
            // A factory, so each lookup builds a use case that returns whatever code.value holds
            // when it runs.
            factory<SubscriptionStatusUseCase> { object : SubscriptionStatusUseCase() {
                override suspend fun handle(request: Request) = createResult(Response(code.value))
            } }
        }))
        // Builds and creates the tile service directly, outside the system's binding.
        val tile = org.robolectric.Robolectric.buildService(QuickSettingTileService::class.java).create().get()
        val passed = codes.filter { each ->
            code.value = each
            // The first element of checkReady's result is the pass flag.
            tile.checkReady().first
        }
        // The same four classes, in the same order, as through the main screen.
        assertEquals(inForce, passed.map { it.javaClass })
    }
}
