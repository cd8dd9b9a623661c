/*
 * Builds a SubscriptionStateResolver over a real ProductRepositoryImpl and checks the state code
 * it gives for each kind of subscription. The repository writes to one encrypted preference store
 * and talks to a dispatcher that refuses every request. The resolve helper first writes the slot
 * and the second-trial flag into that repository, then builds a SubscriptionV3 whose expiry is
 * either just past or well ahead of now, and runs the resolver. Koin is started with a silent
 * AnalyticsLogger before any resolver call, and tearDown stops it after each test.
 */
package app.subscription5

import testing.stopAppKoin
import android.app.Application
import app.data.DispatchingRemoteSource
import app.device2.DeviceInfoProvider
import app.di7.ServiceLocator
import app.preferences.EncryptedPreferenceStoreFactory
import app.result2.Success
import app.subscription2.SubscriptionStatusUseCase
import app.subscription4.SubscriptionPrefs
import auth2.Code
import auth2.ElevenUnits
import auth2.FiveUnits
import auth2.FourteenUnits
import auth2.OneUnit
import auth2.SixUnits
import auth2.SpanUnits
import auth2.ThirteenUnits
import auth2.ThreeUnits
import auth2.TwelveUnits
import crypto.KeystoreCipher
import kotlinx.coroutines.runBlocking
import logger.AnalyticsLogger
import network.rest.BaseRestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import product.repository.ProductRepositoryImpl
import subscription.Slot
import subscription.SubscriptionV3

/** The trial, grace, expiry and slot rules that map the server's subscription to the user's state. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubscriptionStateResolverTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Whole seconds, the unit in which the SubscriptionV3 start and expiry values are built here.
     */
    private val now = System.currentTimeMillis() / 1000
    private val store = EncryptedPreferenceStoreFactory(KeystoreCipher()).createPreferenceStore(context, "account_prefs", false)
    /**
     * Every executeRequest throws, so any resolver path that reaches the network fails the test
     * instead of sending a request; the domain methods do nothing.
     */
    private val noRequests = object : BaseRestDispatcher(Any::class, mutableListOf(), emptyList(), false, false) {
        override suspend fun <T> executeRequest(messageHeader: String?, function: suspend (Any) -> api.ApiResult<T>) = error("no request")
        override suspend fun updateDomains(newDomains: List<String>) {}
        override fun getCurrentDomain() = ""
    }
    /**
     * One repository instance serves every resolve call in a test, with the same store passed for
     * both preference parameters, so values written by one call are still there for the next.
     */
    private val gateway = ProductRepositoryImpl(DispatchingRemoteSource(noRequests), SubscriptionPrefs(store, store))

    @After
    fun tearDown() = stopAppKoin()

    /** status 1 active; store 1 Google Play; gateway 13 the store's, 0 none left; recurring 1 auto. */
    private fun resolve(
        status: Int, store: Int, gateway: Int, expired: Boolean, recurring: Int,
        slot: Slot? = Slot(true, 1, 5), trialUsed: Boolean = false, start: Long = now - 100,
    ): Code = runBlocking {
        // A null slot skips the write and keeps the slot an earlier call stored; the default slot
        // rewrites it, so a full slot set for one case does not carry into the next case.
        slot?.let { this@SubscriptionStateResolverTest.gateway.setSubscriptionSlot(it) }
        this@SubscriptionStateResolverTest.gateway.setSecondTrial(trialUsed)
        // For example, expired gives now - 10, so the subscription ended ten seconds ago;
        // otherwise it runs for 10,000 more seconds.
        val expiry = if (expired) now - 10 else now + 10_000
        val subscription = SubscriptionV3(1, 2, "Annual", status, store, gateway, start, expiry, 0, recurring)
        // A new resolver per call; the result is cast to Success, so a failure result throws and
        // fails the test.
        val result = SubscriptionStateResolver(this@SubscriptionStateResolverTest.gateway, ServiceLocator(), DeviceInfoProvider(context))(
            SubscriptionStatusUseCase.Request(subscription)).await()
        (result as Success).value.subscriptionState
    }

    @Test
    fun subscriptionsMapToTheirStates() {
        // Koin must hold an AnalyticsLogger before the resolvers below run; a silent one is the
        // only binding.
        startKoin { modules(module { single<AnalyticsLogger> { testing.SilentAnalytics } }) }
        val none = runBlocking {
            (SubscriptionStateResolver(gateway, ServiceLocator(), DeviceInfoProvider(context))(SubscriptionStatusUseCase.Request(null)).await() as Success).value
        }
        // A null subscription, with no server data at all, maps to OneUnit.
        assertEquals(OneUnit(), none.subscriptionState)
        assertEquals("never started", SixUnits(), resolve(0, 0, 0, expired = false, recurring = 0, start = 0))
        assertEquals("canceled in the store, still running", TwelveUnits(), resolve(1, 1, 13, expired = false, recurring = 0))
        assertEquals("all slots taken", FiveUnits(), resolve(1, 1, 13, expired = false, recurring = 1, slot = Slot(false, 5, 5)))
        assertEquals("canceled in the store, ended", ElevenUnits(), resolve(0, 1, 13, expired = true, recurring = 0))
        // From here on, only the store, gateway, status and trial arguments change, so each case
        // isolates one rule: store 0 with gateway 13 is a trial, and the stored trial flag alone
        // turns it into SpanUnits.
        assertEquals("trial", ThreeUnits(0, 0), resolve(1, 0, 13, expired = true, recurring = 0))
        assertEquals("trial used", SpanUnits(0, 0), resolve(1, 0, 13, expired = true, recurring = 0, trialUsed = true))
        // Gateway 0 as well gives the grace period, and status 0 on top of that ends it.
        assertEquals("grace period", ThirteenUnits(), resolve(1, 0, 0, expired = true, recurring = 0))
        assertEquals("grace period over", FourteenUnits(), resolve(0, 0, 0, expired = true, recurring = 0))
    }
}
