package tokenstore

import kotlinx.coroutines.flow.Flow

/** Keeps the access and refresh token and the token's status ("VALID" or "EXPIRED"). */
interface TokenRepositoryStore {
    val tokenFlow: Flow<String?>
    fun latestToken(): Flow<String?>
    fun observeTokens(): Flow<String?>
    suspend fun saveAccessToken(accessToken: String)
    suspend fun saveRefreshToken(token: String)
    suspend fun saveUserName(userName: String?)
    fun userName(): Flow<String?>
    suspend fun clear()
}
