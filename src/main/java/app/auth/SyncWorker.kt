/*
 * Resets local account state when an AutoConnectRequest is handled. Tokens are cleared first, then
 * a batch of gateway calls (syncs, clears, stopping the antivirus scan, setting a PREMIUM plan
 * tier and an analytics property) runs as concurrent child coroutines. The enclosing
 * coroutineScope suspends until every child finishes, and only then is the result built; if a
 * child throws, its siblings are cancelled and the exception propagates out of syncAll.
 */
package app.auth

import account2.AiChatGateway
import analytics.AnalyticsApi
import analytics.AnalyticsProvider
import antivirus.AntivirusGateway
import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.result2.AppResult
import app.location2.LocationGateway
import app.plans.PlanTier
import app.task.AccountGateway
import app.task.AuthRepository
import app.user2.UserGateway
import basesubscription.BaseSubscriptionGateway
import breach.BreachAlertGateway
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import gateway.FavoritesGateway
import service.AntivirusServiceWrapper
import shield.ShieldSubscriptionGateway
import token.TokenGateway
import vpnconfig.VpnConfigGateway

/**
 * Every constructor dependency is used by syncAll; analyticsApi is reached only through
 * logLoggedInUser.
 */
class SyncWorker(
    private val accountGateway: AccountGateway,
    private val userGateway: UserGateway,
    private val tokenGateway: TokenGateway,
    private val locationsGateway: LocationGateway,
    private val vpnConfigGateway: VpnConfigGateway,
    private val antivirusServiceWrapper: AntivirusServiceWrapper,
    private val antivirusGateway: AntivirusGateway,
    private val shieldSubscriptionGateway: ShieldSubscriptionGateway,
    private val analyticsApi: AnalyticsApi,
    private val quaneTroGateway: BreachAlertGateway,
    private val aiChatGateway: AiChatGateway,
    private val mockLocationGateway: FavoritesGateway,
    private val baseSubscriptionGateway: BaseSubscriptionGateway
) : AuthRepository<AutoConnectRequest>() {

    override suspend fun handle(request: AutoConnectRequest): AppResult<AuthFailure> = syncAll(request)

    /**
     * Protected, so subclasses can call this same sequence directly.
     */
    protected suspend fun syncAll(request: AutoConnectRequest): AppResult<AuthFailure> = coroutineScope {
        // The tokens go first, so that the user's refresh below finds none and forgets the user.
        tokenGateway.clearTokens()
        // The launched jobs have no order among themselves, so a step that needs another step's
        // outcome must run before the batch, as clearTokens does.
        launch { accountGateway.sync() }
        launch { locationsGateway.clearLocations() }
        launch { vpnConfigGateway.clearStore() }
        launch { userGateway.sync() }
        launch { shieldSubscriptionGateway.sync() }
        launch { antivirusServiceWrapper.stopScanning() }
        // clearData, removeMissingFiles and stopScanning run concurrently, so their relative order
        // is not fixed.
        launch { antivirusGateway.clearData() }
        launch { antivirusGateway.removeMissingFiles() }
        launch { quaneTroGateway.sync() }
        launch { aiChatGateway.clear() }
        launch { aiChatGateway.resetState() }
        launch { mockLocationGateway.setPlanTier(PlanTier.PREMIUM) }
        launch { logLoggedInUser() }
        launch { baseSubscriptionGateway.clear() }
        joinAll()
        // Reached only after every child completes without throwing; the AuthFailure is passed to
        // createResult whatever the gateways did.
        createResult(AuthFailure())
    }

    /**
     * Runs as one of the launched jobs and sets "logged in user" to "no" for the Amplitude
     * provider only.
     */
    private fun logLoggedInUser() {
        analyticsApi.tracker().setUserProperty(
            "logged in user", "no",
            arrayOf(AnalyticsProvider.AMPLITUDE))
    }
}
