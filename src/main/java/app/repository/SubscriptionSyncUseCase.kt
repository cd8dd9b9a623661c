/*
 * Returns the account, antivirus, quaneTro and chat AI subscriptions, either from the copies each
 * feature gateway already holds or from a fresh load through baseSubscriptionGateway. execute
 * reads the last sync time first, and unless forceUpdate is set and that time is within a day, it
 * asks fetchAllAsync for the four stored values in parallel. If any stored value is null, or the
 * cache is stale or bypassed, it loads the base subscription. On success it writes each part to
 * its gateway and starts the follow-up loads as child coroutines, and it records the sync time
 * only after all of them have finished. A failed load is passed to errorDispatcher and returned as
 * an error result.
 */
package app.repository

import app.config.PlanType
import app.result2.AppResult
import app.error.AutoConnectRequest
import app.result2.ErrorResult
import app.result2.Success
import app.subscription.usecase.BaseSubscriptionUseCase
import app.subscription.usecase.SubscriptionStatusUseCase
import app.subscription2.SubscriptionGateway
import account2.AiChatGateway
import account2.ReadOperation
import account2.UserInfoOperation
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import token.TokenGateway
import errors.ErrorDispatcher
import subscription.SubscriptionFeatures
import subscription.SubscriptionV3
import shield.ShieldSubscriptionGateway
import breach.BreachAlertGateway
import basesubscription.BaseSubscriptionGateway

/**
 * tokenGateway and errorDispatcher are also passed to the superclass, which supplies createResult
 * and createError.
 */
class SubscriptionSyncUseCase(
    private val tokenGateway: TokenGateway,
    private val errorDispatcher: ErrorDispatcher,
    private val subscriptionGateway: SubscriptionGateway,
    private val shieldSubscriptionGateway: ShieldSubscriptionGateway,
    private val quaneTroGateway: BreachAlertGateway,
    private val chatAiGateway: AiChatGateway,
    private val baseSubscriptionGateway: BaseSubscriptionGateway,
    private val loadSubscriptionSlotsInteractor: BaseSubscriptionUseCase,
    private val getAiChatUserInfoInteractor: UserInfoOperation,
    private val loadModelsInteractor: ReadOperation,
) : SubscriptionStatusUseCase(tokenGateway, errorDispatcher) {

    override suspend fun execute(request: Request, subscriptionId: String): AppResult<SubscriptionData> {
        if (!request.forceUpdate) {
            val lastSyncTime = baseSubscriptionGateway.observeLastSyncTime().first()
            val timeSinceLastSync =
                if (lastSyncTime != null) System.currentTimeMillis() - lastSyncTime else 0L
            // This is 86,400,000 ms. A sync 90,000,000 ms ago exceeds it and forces a reload,
            // while one exactly 86,400,000 ms ago still uses the stored values.
            val twentyFourHours = 1.toDuration(DurationUnit.DAYS).inWholeMilliseconds

            // Reuse the stored subscriptions while the last sync is at most a day old
            if (timeSinceLastSync <= twentyFourHours) {
                val features = fetchAllAsync()
                // This is null when any one of the four stored subscriptions is missing, and
                // execute then falls through to the load below.
                if (features != null) {
                    return createResult(
                        SubscriptionData(
                            account = features.account,
                            antivirus = features.antivirus,
                            quaneTro = features.quaneTro,
                            aiChat = features.chatAi,
                        )
                    )
                }
            }
        }

        return when (val result = baseSubscriptionGateway.loadBaseSubscription(subscriptionId)) {
            is ErrorResult -> {
                // The errors are dispatched before being wrapped, so the caller gets the same
                // errors that were reported.
                errorDispatcher.dispatch(result.errors)
                createError(result.errors)
            }

            is Success -> {
                val features = result.value

                val operations = coroutineScope {
                    val syncJob = launch {
                        launch { tokenGateway.saveUserName("VALID") }

                        // Slot loading runs only when the account plan itself is active, whatever
                        // the other three statuses are.
                        if (features.account.status == PlanType.active()) {
                            launch {
                                loadSubscriptionSlotsInteractor(
                                    BaseSubscriptionUseCase.ForceUpdateRequest(request.updateSlots)
                                ).await()
                            }
                        }

                        launch { subscriptionGateway.setSubscriptionAccount(features.account) }
                        launch { shieldSubscriptionGateway.saveShieldSubscription(features.antivirus) }
                        launch { quaneTroGateway.saveQuaneTro(features.quaneTro) }
                        launch { chatAiGateway.saveChatAi(features.chatAi) }
                        // Within this child the models load starts only after the user info call
                        // completes.
                        launch {
                            getAiChatUserInfoInteractor(
                                AutoConnectRequest()
                            ).await()
                            loadModelsInteractor(AutoConnectRequest()).await()
                        }
                        launch {
                            // This is true if any of the four features is active.
                            val isSubscriptionActive = features.account.status == PlanType.active()
                                    || features.antivirus.status == PlanType.active()
                                    || features.quaneTro.status == PlanType.active()
                                    || features.chatAi.status == PlanType.active()
                            baseSubscriptionGateway.updateBaseSubscription(isSubscriptionActive)
                        }
                        launch {
                            // The account is left out here. With only the account active,
                            // updateBaseSubscription gets true and updateBaseSubscriptionFlags
                            // gets false.
                            val isSubscribed = features.antivirus.status == PlanType.active()
                                    || features.quaneTro.status == PlanType.active()
                                    || features.chatAi.status == PlanType.active()
                            baseSubscriptionGateway.updateBaseSubscriptionFlags(isSubscribed)
                        }
                    }
                    // Waiting here ensures the sync time is written only after every save and load
                    // above has finished. If a child throws, the whole scope is cancelled, so no
                    // time is recorded and execute rethrows.
                    syncJob.join()
                    launch { baseSubscriptionGateway.recordSyncTime(System.currentTimeMillis()) }
                }
                operations.join()

                createResult(
                    SubscriptionData(
                        account = features.account,
                        antivirus = features.antivirus,
                        quaneTro = features.quaneTro,
                        aiChat = features.chatAi,
                    )
                )
            }
        }
    }

    /**
     * Reads the first value from each of the four stored flows concurrently and returns null
     * unless all four are non-null.
     */
    private suspend fun fetchAllAsync(): SubscriptionFeatures? = coroutineScope {
        var account: SubscriptionV3? = null
        var antivirus: SubscriptionV3? = null
        var quaneTro: SubscriptionV3? = null
        var chatAi: SubscriptionV3? = null
        // The four reads are wrapped in one parent launch so that a single join waits for all of
        // them.
        val fetch = launch {
            launch { account = subscriptionGateway.subscriptionAccountFlow().first() }
            launch { antivirus = shieldSubscriptionGateway.observeShieldSubscription().first() }
            launch { quaneTro = quaneTroGateway.observe().first() }
            launch { chatAi = chatAiGateway.observe().first() }
        }
        fetch.join()
        // The first missing value makes the whole block return null, so a partial
        // SubscriptionFeatures is never built.
        SubscriptionFeatures(
            account = account ?: return@coroutineScope null,
            antivirus = antivirus ?: return@coroutineScope null,
            quaneTro = quaneTro ?: return@coroutineScope null,
            chatAi = chatAi ?: return@coroutineScope null,
        )
    }
}
