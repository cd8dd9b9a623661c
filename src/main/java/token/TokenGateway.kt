package token

import app.result2.AppResult
import auth.AuthState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/** Holds the account's access and refresh tokens and refreshes the access token. */
interface TokenGateway {
    val tokenFlow: Flow<String?>
    suspend fun refreshTokenAsync(accessToken: String): AppResult<String>
    suspend fun saveAccessToken(token: String)
    suspend fun saveRefreshToken(token: String)
    suspend fun clearTokens()
    suspend fun saveUserName(userName: String?)
    suspend fun observeTokens(): Flow<String?>
    /** EXPIRED once the server has refused to refresh the token: the user must sign in again. */
    fun authStateFlow(): Flow<AuthState> = emptyFlow()
}
