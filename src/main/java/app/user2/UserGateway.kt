package app.user2

import app.result2.AppResult
import com.user.api.UserV2
import kotlinx.coroutines.flow.Flow

/** The signed-in user as last fetched, and the account's default settings from the server. */
interface UserGateway {
    /** The stored user; null while none is signed in. */
    val user: Flow<UserV2?>
    suspend fun sync()
    /** The user record of the account that [sessionId] (the Authorization value) belongs to. */
    suspend fun fetchUser(sessionId: String): AppResult<UserV2>
    /** Keeps [user] as the stored user. */
    suspend fun saveUser(user: UserV2)
    suspend fun fetchSettings(sessionId: String): AppResult<DefaultSettings>
}
