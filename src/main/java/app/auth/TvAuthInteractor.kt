package app.auth

import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.result2.ErrorResult
import app.result2.Result2
import app.result2.Success
import app.task.AccountGateway
import app.task.AccountRepository
import app.task.AuthV3Response
import app.user2.UserGateway
import coroutine.request.RequestHandler
import errors.ErrorDispatcher
import app.result2.AppResult
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class TvAuthInteractor(
    private val userGateway: UserGateway,
    private val accountGateway: AccountGateway,
    private val errorDispatcher: ErrorDispatcher,
    private val deviceAuthTokenTvInteractor: LoginUseCase,
    private val accountRepository: AccountRepository
) : RequestHandler<AutoConnectRequest, AuthFailure>(), AccountRepository by accountRepository {

    override suspend fun handle(request: AutoConnectRequest): AppResult<AuthFailure> {
        return pollForToken(request)
    }

    protected suspend fun pollForToken(request: AutoConnectRequest?): AppResult<AuthFailure> {
        // The auto-connect request is awaited before the code is read, so codeFlow is read only
        // after that request finishes.
        deviceAuthTokenTvInteractor.execute(AutoConnectRequest()).await()
        var tvAuthCode: String? = accountGateway.codeFlow().first()
        if (tvAuthCode.isNullOrEmpty()) {
            return failure(emptyList())
        }
        var authTvV3Response: Result2<AuthV3Response> = accountGateway.exchangeCode(tvAuthCode)
        // Retry every 10 seconds until the code is exchanged or a user is signed in
        while (authTvV3Response !is Success) {
            if (authTvV3Response is ErrorResult) {
                // Each failed exchange reports its errors before the next wait.
                errorDispatcher.dispatch(authTvV3Response.errors)
            }
            delay(10000L)
            tvAuthCode = accountGateway.codeFlow().first()
            if (tvAuthCode == null) {
                return failure(emptyList())
            }
            authTvV3Response = accountGateway.exchangeCode(tvAuthCode)
            // A signed-in user ends the loop even when the latest exchange did not succeed.
            if (userGateway.user.first() != null) {
                break
            }
        }
        return when (authTvV3Response) {
            is ErrorResult -> failure(authTvV3Response.errors)
            is Success -> {
                val success = authTvV3Response
                // coroutineScope returns only once every launched job has completed, and it yields
                // the applyCloaking job.
                val lastJob = coroutineScope {
                    // The token save is joined before the other jobs start, so checkTrial,
                    // runStartupTasks, loadUser, loadSubscriptions, loadDefaultSettings and
                    // applyCloaking all run after it has finished.
                    val saveJob = launch { storeTokens(success.value) }
                    saveJob.join()
                    launch { checkTrial() }
                    launch { runStartupTasks() }
                    launch { loadUser() }
                    // The account's plan, as the e-mail sign-in loads it (My Account shows the account with it).
                    launch { loadSubscriptions() }
                    launch { loadDefaultSettings() }
                    launch { applyCloaking() }
                }
                lastJob.join()
                createResult(AuthFailure())
            }
        }
    }
}
