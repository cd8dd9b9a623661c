package shield

import account2.AiChatGateway
import androidx.test.core.app.ApplicationProvider
import app.result2.Success
import app.subscription.usecase.BaseSubscriptionUseCase
import app.subscription.usecase.BaseSubscriptionUseCase.ForceUpdateRequest
import app.subscription2.SubscriptionGateway
import breach.BreachAlertGateway
import com.ralvidor.connect.VeepnApplication
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.AccountRoutes
import stubs.backend.BackendServer
import subscription.Slot
import testing.appKoin
import testing.deviceOnline
import testing.signUp
import testing.stopApp

/**
 * The slots' load of the Application's modules (the subscriptions' load, the main screen and the
 * slot event run it): the four plans' slots and the Shield plan's state from the backend
 * replacement, kept for a day.
 */
@RunWith(RobolectricTestRunner::class)
class ShieldSlotsLoadTest {
    private val server = BackendServer(0)

    @After
    fun tearDown() = stopApp(server)

    @Test
    fun theSlotsLoadStoresEachPlansSlotAndTheShieldStateAndKeepsThemForADay() = runBlocking {
        deviceOnline(ApplicationProvider.getApplicationContext<VeepnApplication>(), server)
        val koin = appKoin(signUp(server))
        val load = koin.get<BaseSubscriptionUseCase>()
        val account = koin.get<SubscriptionGateway>()
        val shield = koin.get<ShieldSubscriptionGateway>()

        assertTrue(load(ForceUpdateRequest(true)).await() is Success)
        // The account's one slot, not taken; the add-on plans, which the account lacks, have none.
        assertEquals(Slot(isAvailable = false, used = 0, total = 1), account.subscriptionSlotFlow().first())
        assertEquals(Slot(false, 0, 0), shield.observeSlot().first())
        assertEquals(Slot(false, 0, 0), koin.get<BreachAlertGateway>().slot().first())
        assertEquals(Slot(false, 0, 0), koin.get<AiChatGateway>().slot().first())
        // The Shield plan's state is loaded.
        assertEquals(2, shield.subscriptionStatus().first())

        // Another device takes the slot: within the day the stored slots are kept, unless forced.
        server.route(AccountRoutes::class.java).account("user@example.com")!!.devices["other-device"] = "Other phone"
        assertTrue(load(ForceUpdateRequest(false)).await() is Success)
        assertEquals(Slot(false, 0, 1), account.subscriptionSlotFlow().first())
        assertTrue(load(ForceUpdateRequest(true)).await() is Success)
        assertEquals(Slot(false, 1, 1), account.subscriptionSlotFlow().first())
    }
}
