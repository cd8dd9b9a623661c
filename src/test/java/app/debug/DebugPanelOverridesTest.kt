package app.debug

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.isSelectable
import app.config.EndpointRegistry
import app.config.FLAVOR
import app.config.buildFlavor
import app.di16.appModule
import app.result2.Success
import app.shield.di.shieldModule
import com.ralvidor.connect.MainActivity
import com.ralvidor.connect.R
import debugpanel.noop.NoOpDebugPanelGateway
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import shield.interactor.GetShieldSubscriptionStateInteractor
import shield.interactor.GetShieldSubscriptionStateInteractor.ShieldAction
import shieldstate.ExpiredShieldState
import shieldstate.IdleShieldState
import testing.appKoin
import testing.deviceOnline
import testing.AppStartTest

/**
 * The panel's subscription and Shield overrides: in the flavour with the panel (chosen here, as
 * DebugPanelTest does) the Shield tier picked there is the Shield state that the app is told; the
 * store build's Shield state knows nothing of it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DebugPanelOverridesTest : AppStartTest() {
    private var activity: ActivityController<MainActivity>? = null

    /** The store build again, before the test ends as [AppStartTest] ends it. */
    @After
    fun backToTheStoreBuild() {
        buildFlavor = FLAVOR
        runBlocking { EndpointRegistry.launchUpdates(NoOpDebugPanelGateway()).join() }
        activity?.close()
    }

    /** The Shield state of a user without a Shield plan, as the settings and AI chat ask for it. */
    private fun shieldState() = runBlocking {
        (GlobalContext.get().get<GetShieldSubscriptionStateInteractor>().execute(ShieldAction(null)).await() as? Success)
            ?.let { (it.value as GetShieldSubscriptionStateInteractor.ShieldResult).state }
    }

    @Test
    fun theShieldTierPickedInThePanelIsTheShieldStateOnlyInTheFlavourWithThePanel() {
        deviceOnline(app, server)
        buildFlavor = "productionWithDebugPanel"
        appKoin().loadModules(listOf(appModule, shieldModule), createEagerInstances = true)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        tap(app.getString(R.string.introSecondAction))
        tap(app.getString(R.string.paywall_blur_button))
        tap(app.getString(R.string.bottom_bar_settings))
        tap(app.getString(R.string.debug_panel))
        // The plan override: the plan picked is the one shown as picked.
        tap(app.getString(R.string.subscription_configs_title))
        tap("Plan 3")
        // Its radio button, fourth of the list (plan 9 comes first).
        until { compose.onAllNodes(isSelectable())[3].fetchSemanticsNode().config[SemanticsProperties.Selected] }
        activity!!.get().onBackPressedDispatcher.onBackPressed()
        // The Shield override: the tier of an expired plan is the state that the app is told.
        tap(app.getString(R.string.shield_subscription_configs_title))
        tap("Tier 2")
        until { shieldState() is ExpiredShieldState }
        // The store build, over the same stored override, tells the user's own state.
        buildFlavor = FLAVOR
        GlobalContext.get().loadModules(listOf(appModule, shieldModule))
        assertTrue(shieldState() is IdleShieldState)
    }
}
