package app.auth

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
