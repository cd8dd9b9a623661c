/*
 * Checks the shield state that GetShieldSubscriptionStateInteractor works out under the
 * Application's Koin, and the calls it makes along the way. Each test can store a slot in
 * ShieldSubscriptionRepository, runs the interactor with an optional plan, and unwraps the state
 * from the Success's ShieldResult. The antivirus, AI chat and favorites gateways are dynamic
 * proxies. They answer observeEnabled with true, return null for every other method, and record
 * that method's name and first argument in calls. So each test also checks which calls are made,
 * and in what order.
 */
package shield

import account2.AiChatGateway
import antivirus.AntivirusGateway
import app.result2.Success
import gateway.FavoritesGateway
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import testing.stopAppKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import repository.ShieldSubscriptionRepository
import shield.interactor.GetShieldSubscriptionStateInteractor
import shield.interactor.GetShieldSubscriptionStateInteractor.ShieldAction
import shield.interactor.GetShieldSubscriptionStateInteractor.ShieldResult
import shieldstate.IdleShieldState
import shieldstate.ScanShieldState
import shieldstate.TalleVikShieldState
import subscription.Slot
import subscription.SubscriptionV3

/** The shield plan's state, worked out by the Application's shield module from the stored plan and slot. */
@RunWith(RobolectricTestRunner::class)
class ShieldStateTest {
    /** What the resolver set on the add-on features whose gateways have no implementation yet. */
    private val calls = mutableListOf<String>()

    /** A gateway that records its calls; the antivirus is on. */
    private inline fun <reified T> recorder(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            if (method.name == "observeEnabled") flowOf(true)
            else null.also { calls += "${method.name} ${args?.firstOrNull()}" }
        } as T

    /**
     * Adds the recording gateways to the Koin already running in GlobalContext; stateOf calls this
     * before any get, so the repository and interactor are resolved alongside them.
     */
    private fun koin() = GlobalContext.get().also {
        loadKoinModules(module {
            single<AntivirusGateway> { recorder() }
            single<AiChatGateway> { recorder() }
            single<FavoritesGateway> { recorder() }
        })
    }

    @After
    fun tearDown() = stopAppKoin()

    private fun stateOf(subscription: SubscriptionV3?, slot: Slot? = null) = runBlocking {
        val koin = koin()
        // A slot is stored only when one is given; with none, the repository keeps whatever it
        // holds at start.
        slot?.let { koin.get<ShieldSubscriptionRepository>().setSubscriptionSlot(it) }
        // Any result other than Success fails the cast on the next line, which fails the test.
        val result = koin.get<GetShieldSubscriptionStateInteractor>().execute(ShieldAction(subscription)).await()
        ((result as Success).value as ShieldResult).state
    }

    /** A premium plan that runs for another hour (times in seconds). */
    private fun plan(trial: Int) = SubscriptionV3(1, 2, "Shield", 1, trial, 1, 1, System.currentTimeMillis() / 1000 + 3600, 0, 0)

    @Test
    fun noPlanIsIdle() {
        assertTrue(stateOf(null) is IdleShieldState)
        // Without a plan, the recorded calls are the item update and then the plan tier, both with
        // PREMIUM.
        assertEquals(listOf("updateItem PREMIUM", "setPlanTier PREMIUM"), calls)
    }

    @Test
    fun activeTrialHoldingASlotIsFullyActive() {
        // A plan with trial = 1 and an available slot (1 of 3 used) resolves to
        // TalleVikShieldState.
        assertTrue(stateOf(plan(trial = 1), Slot(isAvailable = true, used = 1, total = 3)) is TalleVikShieldState)
        assertEquals(listOf("updateItem CHAT", "setPlanTier MAP", "saveAntivirusDestination FIRST_SCAN"), calls)
    }

    @Test
    fun paidPlanWithoutASlotAndTooManyUsedIsOutOfSlots() {
        assertTrue(stateOf(plan(trial = 0), Slot(isAvailable = false, used = 5, total = 3)) is ScanShieldState)
        // Here the antivirus destination is saved before the plan tier, the reverse of the
        // active-trial order above.
        assertEquals(listOf("updateItem CHAT", "saveAntivirusDestination ANTIVIRUS_TAKE_SLOT", "setPlanTier MAP"), calls)
    }
}
