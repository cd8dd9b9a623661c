/*
 * Decides whether subscription slots can come from local storage or must be fetched again, then
 * stores fetched slots through each feature's gateway. checkLicence is the entry point, and
 * execute also leads to it. Unless forced, it reads the last update time from
 * baseSubscriptionGateway. If that time is within one day and all four local slots load, it
 * returns without a network call. Otherwise it fetches by productId, saves the account, shield,
 * quaneTro and chatAi slots in parallel coroutines, may call refreshShieldKey, and records a new
 * last update time.
 */
package app.repository

import android.content.Context
import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import app.subscription.usecase.BaseSubscriptionUseCase
import app.subscription.usecase.BaseSubscriptionUseCase.ForceUpdateRequest
import app.subscription2.SubscriptionGateway
import account2.AiChatGateway
import basesubscription.BaseSubscriptionGateway
import breach.BreachAlertGateway as QuaneTroGateway
import errors.ErrorDispatcher
import java.io.File
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import shield.ShieldSubscriptionGateway
import shield.licence.ShieldLicenceActiveInteractor as CheckShieldLicenceActiveInteractor
import shield.licence.GetShieldLicenceInteractor as ShieldLicenceInteractor
import subscription.Slot
import subscription.SubscriptionSlots
import subscription.SubscriptionV3
import token.TokenGateway

/**
 * tokenGateway is only passed to the base class, while errorDispatcher is also kept here to
 * dispatch fetch errors.
 */
class ShieldLicenceCheck(
    tokenGateway: TokenGateway,
    private val errorDispatcher: ErrorDispatcher,
    private val baseSubscriptionGateway: BaseSubscriptionGateway,
    private val subscriptionGateway: SubscriptionGateway,
    private val shieldSubscriptionGateway: ShieldSubscriptionGateway,
    private val quaneTroGateway: QuaneTroGateway,
    private val chatAiGateway: AiChatGateway,
    private val context: Context,
    private val getShieldLicenceInteractor: ShieldLicenceInteractor,
    private val checkShieldLicenceActiveInteractor: CheckShieldLicenceActiveInteractor
) :
    BaseSubscriptionUseCase(
        tokenGateway,
        errorDispatcher
    ) {

    // Reads the locally stored slots; null if any of them is missing
    private suspend fun loadSubscriptionStatuses(): SubscriptionSlots? {
        // Child coroutines write these four slots, and they are read only after all children
        // finish, so a slot whose read never finished stays null.
        var subscriptionSlot: Slot? = null
        var shieldSlot: Slot? = null
        var quaneTroSlot: Slot? = null
        var chatAiSlot: Slot? = null
        return coroutineScope {
            // The outer job completes only after its four child launches complete, so join waits
            // for all four reads before the slots are assembled.
            launch {

                launch {
                    subscriptionSlot = subscriptionGateway.subscriptionSlotFlow().first()
                }

                launch {
                    shieldSlot = shieldSubscriptionGateway.observeSlot().first()
                }

                launch {
                    quaneTroSlot = quaneTroGateway.slot().first()
                }

                launch {
                    chatAiSlot = chatAiGateway.slot().first()
                }

            }.join()

            // Each elvis returns null from the whole coroutineScope, so one missing slot gives
            // null instead of a partial SubscriptionSlots.
            SubscriptionSlots(
                subscriptionSlot ?: return@coroutineScope null,
                shieldSlot ?: return@coroutineScope null,
                quaneTroSlot ?: return@coroutineScope null,
                chatAiSlot ?: return@coroutineScope null
            )
        }
    }

    suspend fun checkLicence(
        forceUpdate: Boolean,
        productId: String
    ): AppResult<AuthFailure> {

        // forceUpdate set to true skips the local path and always fetches.
        if (!forceUpdate) {
            val lastUpdate = baseSubscriptionGateway.lastUpdate().first()
            val now = System.currentTimeMillis()
            val diffToLastLocalUpdate =
                lastUpdate?.let { now - it } ?: 0L
            val intervalBetweenCheck = 1.toDuration(DurationUnit.DAYS).inWholeMilliseconds

            // Local values are used when the last update is at most one day old
            val useLocalValue =
                diffToLastLocalUpdate <= intervalBetweenCheck
            // One day is 86,400,000 ms. A last update 10 hours ago gives 36,000,000 ms and local
            // slots, while 25 hours gives 90,000,000 ms and a fetch.
            if (useLocalValue) {

                val localResult = loadSubscriptionStatuses()

                // With a fresh timestamp but any missing slot, control falls through to the
                // network fetch.
                if (localResult != null) {
                    return createResult(AuthFailure())
                }
            }
        }

        val apiLocks = baseSubscriptionGateway.fetchSubscriptions(productId)
        return when (apiLocks) {
            is Success -> {
                val slots = apiLocks.value
                // coroutineScope returns only after every launched child finishes, so all saves
                // complete before the result is created.
                coroutineScope {

                    val account = slots.account
                    launch {
                        subscriptionGateway.setSubscriptionSlot(account)
                    }
                    val antivirus = slots.antivirus
                    launch {
                        shieldSubscriptionGateway.saveShieldSlot(antivirus)
                    }

                    // The key refresh runs when the shield slot is available or not fully used
                    // (for example 1 used of 3 total), and only if a shield subscription is
                    // stored.
                    launch {
                        if (antivirus.isAvailable) {
                            shieldSubscriptionGateway.setStatus(2)
                            val vpnSubscription =
                                shieldSubscriptionGateway.observeShieldSubscription().first()
                            vpnSubscription
                                ?.let { refreshShieldKey(it) }
                        } else if (antivirus.used < antivirus.total) {
                            shieldSubscriptionGateway.setStatus(2)
                            val subscription =
                                shieldSubscriptionGateway.observeShieldSubscription().first()
                            subscription
                                ?.let { refreshShieldKey(it) }
                        } else {
                            shieldSubscriptionGateway.setStatus(2)
                        }
                    }

                    val breach = slots.quaneTro
                    launch {
                        quaneTroGateway.saveSlot(breach)
                    }

                    val ai = slots.chatAi
                    launch {
                        chatAiGateway.saveSlot(ai)
                    }

                    joinAll()

                    // Recording the time lets the next non-forced call within a day take the local
                    // path.
                    launch {
                        baseSubscriptionGateway.setLastUpdate(System.currentTimeMillis())
                    }

                }.join()
                createResult(AuthFailure())
            }
            is ErrorResult -> {
                // The error goes to handleError and the dispatcher, then error() throws
                // IllegalStateException, so callers get an exception rather than an ErrorResult.
                handleError(apiLocks)
                errorDispatcher.dispatch(apiLocks.errors)
                error(apiLocks.errors)
            }
        }

    }

    suspend fun refreshShieldKey(subscription: SubscriptionV3) {

        // The key file sits under the app's private data directory.
        val internalAviria = File(context.applicationInfo.dataDir, "brarilia")
        val file = File(internalAviria, "hbedv.key")


        val lastUpdate = shieldSubscriptionGateway.lastLicenceUpdate().first()
        val diffToLastLocalUpdate =
            System.currentTimeMillis() - (lastUpdate ?: System.currentTimeMillis())
        val lessThanOneDay =
            diffToLastLocalUpdate < 1.toDuration(DurationUnit.DAYS).toLong(DurationUnit.MILLISECONDS)
        val fileExist = file.exists() || file.length() != 0L

        // With a key file present and a recent refresh, only the activity check runs and the
        // status becomes 3, with no new licence request.
        if (fileExist && lessThanOneDay) {
            checkShieldLicenceActiveInteractor(AutoConnectRequest()).await()
            shieldSubscriptionGateway.setStatus(3)
            return
        }

        // Otherwise a licence is requested for the given subscription, and the call waits for it
        // to finish.
        getShieldLicenceInteractor(
            ShieldLicenceInteractor.Request(
                subscription = subscription
            )
        ).await()
    }

    override suspend fun execute(
        request: ForceUpdateRequest,
        productId: String
    ): AppResult<AuthFailure> {
        // Only the forceUpdate flag of the request is used.
        return checkLicence(request.forceUpdate, productId)
    }
}
