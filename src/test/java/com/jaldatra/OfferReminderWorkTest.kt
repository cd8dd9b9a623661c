/*
 * Runs BrabeRelWorkManager.doWork directly under Robolectric, with a Koin graph that binds the
 * lazily built gateway and a NotificationPoster. After the run, each test checks the posted
 * notifications and the gateway's state. runCheck starts Koin and tearDown stops it, so a test can
 * call runCheck only once. For a free user, the run must succeed, post a notification and leave
 * haveToShowLtoFlow true. A subscriber record stored beforehand must suppress the notification.
 */
package com.jaldatra

import testing.stopAppKoin
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.data.DispatchingRemoteSource
import app.notify.NotificationPoster
import app.notify.NotificationSender
import app.preferences.EncryptedPreferenceStoreFactory
import app.subscription2.SubscriptionGateway
import app.subscription4.SubscriptionPrefs
import crypto.KeystoreCipher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import network.rest.BaseRestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import product.repository.ProductRepositoryImpl
import subscription.SubscriptionV3
import java.util.UUID
import java.util.concurrent.Executors

/** The offer reminder's check: the offer notification goes only to a user it is still for. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OfferReminderWorkTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the instance a test seeds before runCheck is the same one Koin hands to the worker.
     */
    private val gateway: SubscriptionGateway by lazy {
        val store = EncryptedPreferenceStoreFactory(KeystoreCipher()).createPreferenceStore(context, "account_prefs", false)
        // The check reads only the device's state; no request goes out.
        val unused = object : BaseRestDispatcher(Any::class, mutableListOf(), emptyList(), false, false) {
            // executeRequest throws, so any network call made during the check fails the test.
            override suspend fun <T> executeRequest(messageHeader: String?, function: suspend (Any) -> api.ApiResult<T>) = error("no request")
            override suspend fun updateDomains(newDomains: List<String>) {}
            override fun getCurrentDomain() = ""
        }
        ProductRepositoryImpl(DispatchingRemoteSource(unused), SubscriptionPrefs(store, store))
    }

    @After
    fun tearDown() = stopAppKoin()

    /**
     * startKoin throws if Koin is already running, so this must not be called twice before
     * tearDown.
     */
    private fun runCheck(): ListenableWorker.Result {
        startKoin {
            androidContext(context)
            modules(module {
                single { gateway }
                single<NotificationSender> { NotificationPoster(context, Activity::class) }
            })
        }
        val executor = Executors.newSingleThreadExecutor()
        // The parameters carry no input data and no tags, with run attempt and generation both 0.
        // The progress and foreground updaters return futures that never complete.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
            Dispatchers.Unconfined, WorkManagerTaskExecutor(executor), androidx.work.Configuration.Builder().build().workerFactory,
            { _, _, _ -> SettableFuture.create<Void>() }, { _, _, _ -> SettableFuture.create<Void>() }
        )
        // doWork is called without WorkManager, so no scheduling or constraints apply.
        return runBlocking { BrabeRelWorkManager(context, params).doWork() }
    }

    /**
     * Any notification on the shadow NotificationManager counts, whatever its id or channel.
     */
    private fun offerShown(): Boolean =
        shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.isNotEmpty()

    @Test
    fun freeUserGetsTheOfferAndItIsKeptForTheNextStart() {
        assertEquals(ListenableWorker.Result.success(), runCheck())

        assertTrue(offerShown())
        assertTrue(runBlocking { gateway.haveToShowLtoFlow().first() })
    }

    @Test
    fun subscriberGetsNoOffer() {
        runBlocking {
            // Stored before runCheck, so the worker reads this record when it checks.
            gateway.setSubscriptionAccount(SubscriptionV3(1, 2, "Annual", 1, 1, 13, 1, Long.MAX_VALUE / 2, 0, 1))
        }

        // The result is not asserted; only the absence of a notification matters here.
        runCheck()

        assertTrue(!offerShown())
    }
}
