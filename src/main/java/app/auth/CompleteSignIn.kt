package app.auth

import app.result2.AppResult
import app.result2.Success
import app.task.AccountGateway
import app.task.AccountRepository
import app.task.AuthV3Response
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The tokens are kept first; the account's data is then loaded side by side, and this returns
 * once all of it is done.
 */
suspend fun AccountRepository.completeSignIn(response: AuthV3Response) {
    storeTokens(response)
    coroutineScope {
        launch { runStartupTasks() }
        launch { loadUser() }
        launch { checkTrial() }
        launch { loadSubscriptions() }
        launch { loadDefaultSettings() }
        launch { applyCloaking() }
    }
}

/**
 * The sign-in's second step: the token of the sign-in that the server held back and a code (the
 * authenticator app's or a recovery code); once the server accepts them, the sign-in completes.
 */
suspend fun AccountRepository.completeTwoFactor(gateway: AccountGateway, token: String, code: String): AppResult<AuthV3Response> =
    gateway.loginWithCode(token, code).also { if (it is Success) completeSignIn(it.value) }
