package app.domain

import kotlinx.coroutines.flow.Flow

/** The credentials, remember-me flag and TV device token that the device keeps. */
interface CredentialsProvider {
    suspend fun setEmail(email: String)
    fun getEmail(): Flow<String?>
    suspend fun setPassword(password: String)
    fun getPassword(): Flow<String?>
    suspend fun setRememberMe(rememberMe: Boolean)
    fun observeRememberMe(): Flow<Boolean>
    fun observeIntroShown(): Flow<Boolean>
    suspend fun markIntroShown()
    suspend fun setDeviceAuthToken(token: String)
    fun getDeviceAuthToken(): Flow<String?>
    suspend fun clearSession()
}
