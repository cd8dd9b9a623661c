/*
 * Implements the account contract by handing each step to an injected interactor or gateway, then
 * suspending until that call's result is awaited. runStartupTasks starts four refreshes at once
 * and updates VpnStatus only after all of them finish. Every other method runs its requests one
 * after another.
 */
package app.auth

import app.error.AutoConnectRequest
import app.subscription.usecase.SubscriptionStatusUseCase
import app.task.AccountRepository
import app.task.AuthV3Response
import token.TokenGateway
import app.user2.SettingsRequest
import app.user2.UserRequest
import app.vpn2.CredentialFetcher
import app.vpn2.RefreshServerConfigsUseCase
import app.vpn2.RefreshVpnConfig
import app.location2.LocationGateway
import app.location2.TokenRequestUseCase
import app.subscription2.SubscriptionGateway
import app.subscription2.TokenGatewayUseCase
import cloaking.CloakingGateway
import vpnconfig.VpnConfigGateway
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import vpn.VpnStatus

class StartupRunner(
    private val tokenGateway: TokenGateway,
    private val vpnConfigGateway: VpnConfigGateway,
    private val locationGateway: LocationGateway,
    private val subscriptionGateway: SubscriptionGateway,
    private val getUserInteractor: UserRequest,
    private val pullConfigServerInteractor: RefreshVpnConfig,
    private val refreshLocationsInteractor: TokenRequestUseCase,
    private val getCredentialInteractor: CredentialFetcher,
    private val getDnsInteractor: RefreshServerConfigsUseCase,
    private val checkTrialInteractor: TokenGatewayUseCase,
    private val loadSubscriptionsInteractor: SubscriptionStatusUseCase,
    private val getDefaultSettingsInteractor: SettingsRequest,
    private val cloakingGateway: CloakingGateway
) : AccountRepository {
    override suspend fun loadDefaultSettings() {
        getDefaultSettingsInteractor.execute(AutoConnectRequest()).await()
    }

    /**
     * The access token is saved before the refresh token, so if the first save throws, the refresh
     * token is not written.
     */
    override suspend fun storeTokens(response: AuthV3Response) {
        tokenGateway.saveAccessToken(response.accessToken)
        tokenGateway.saveRefreshToken(response.refreshToken)
    }

    override suspend fun runStartupTasks() {
        // The scope returns the last launched job, which is then joined
        coroutineScope {
           // The four launches run concurrently inside coroutineScope, which returns only after
           // every child job completes. If any child throws, the others are cancelled and the
           // exception is rethrown, so the VpnStatus update below is never reached.
           launch {
               this@StartupRunner.pullConfigServerInteractor.execute(RefreshVpnConfig.Request()).await()
           }
            launch {
                refreshLocationsInteractor.execute(TokenRequestUseCase.ForceUpdateRequest()).await()
            }
            launch {
                getCredentialInteractor.execute(CredentialFetcher.ForceUpdateRequest(true)).await()
            }
            launch {
                getDnsInteractor.execute(RefreshServerConfigsUseCase.Request(true)).await()
            }
        }.join()
        // This runs only after all four refreshes above have completed without an exception.
        VpnStatus.update(false)
    }

    /**
     * Uses the same AutoConnectRequest type as loadDefaultSettings and checkTrial, and likewise
     * returns only once the awaited result is available.
     */
    override suspend fun loadUser() {
        getUserInteractor.execute(AutoConnectRequest()).await()
    }

    override suspend fun checkTrial() {
        checkTrialInteractor.execute(AutoConnectRequest()).await()
    }

    override suspend fun loadSubscriptions() {
        loadSubscriptionsInteractor.execute(SubscriptionStatusUseCase.Request(true)).await()
    }

    override suspend fun applyCloaking() {
        // The successful login is recorded before cloaking is switched off. If this call throws,
        // the cloaking state is left unchanged.
        subscriptionGateway.setHasSuccessfulLogin()
        cloakingGateway.applyCloaking(false)
    }
}
