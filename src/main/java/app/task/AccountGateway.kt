package app.task

import app.result2.AppResult
import kotlinx.coroutines.flow.Flow

/**
 * The sign-in service and what the device keeps of it: register, log in (e-mail, Google, TV code),
 * password reset, log-out, and the remembered credentials.
 */
interface AccountGateway {
    suspend fun register(email: String, password: String): AppResult<AuthV3Response>
    suspend fun login(email: String, password: String): AppResult<AuthV3Response>
    suspend fun registerWithGoogle(token: String): AppResult<AuthV3Response>
    /** Signs in with a store purchase: the account that the purchase belongs to. */
    suspend fun submitReceipt(token: String, productId: String): AppResult<AuthV3Response>
    /** Asks for a password-reset e-mail; fails when no account has this e-mail. */
    suspend fun checkEmail(email: String): AppResult<String>
    /** Asks the server for the code that the TV shows. */
    suspend fun requestToken(id: String, deviceModel: String): AppResult<Token>
    suspend fun submitToken(token: String)
    fun codeFlow(): Flow<String?>
    suspend fun exchangeCode(code: String): AppResult<AuthV3Response>
    /** The two-factor step: the token of a sign-in that asked for it and the code from the authenticator (or a recovery code). */
    suspend fun loginWithCode(token: String, code: String): AppResult<AuthV3Response>
    suspend fun signOut(): AppResult<String>
    /** Forgets what belongs to the signed-in account (the remembered credentials stay). */
    suspend fun sync()
    fun isRememberMeEnabled(): Flow<Boolean>
    suspend fun setRememberMeEnabled(enabled: Boolean)
    fun savedEmail(): Flow<String?>
    /** The signed-in account's name (its e-mail, from the user record that each sign-in loads); null while none is signed in. */
    fun accountName(): Flow<String?>
    val password: Flow<String?>
    suspend fun saveCredentials(email: String, password: String)
}
