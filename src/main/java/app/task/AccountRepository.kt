package app.task

/** What follows a sign-in: keep the tokens, then load what the signed-in account needs. */
interface AccountRepository {
    suspend fun storeTokens(response: AuthV3Response)
    suspend fun runStartupTasks()
    suspend fun loadUser()
    suspend fun checkTrial()
    suspend fun loadSubscriptions()
    suspend fun applyCloaking()
    suspend fun loadDefaultSettings()
}
