/*
 * Backs the token store with the given preference store. The three reading flows (tokenFlow,
 * latestToken and observeTokens) all read the one access-token key. Each write puts a single value
 * under a fixed key. clear hands off to the preference store's own clear. Nothing is cached here,
 * so every read goes to the preference store.
 */
package tokenstore

import kotlinx.coroutines.flow.Flow
import app.preferences.PreferenceStore

/** Keeps the tokens and the token status in the preference store that it is given. */
class TokenPreferenceStore(private val preferenceStore: PreferenceStore) : TokenRepositoryStore {

    override val tokenFlow: Flow<String?>
        get() = preferenceStore.getString(ACCESS_TOKEN)

    override fun latestToken(): Flow<String?> = preferenceStore.getString(ACCESS_TOKEN)

    override fun observeTokens(): Flow<String?> = preferenceStore.getString(ACCESS_TOKEN)

    override suspend fun saveAccessToken(accessToken: String) = preferenceStore.putValue(ACCESS_TOKEN, accessToken)

    override suspend fun saveRefreshToken(token: String) = preferenceStore.putValue(REFRESH_TOKEN, token)

    /**
     * A null user name is stored as the empty string, so the key always holds a String after this
     * call.
     */
    override suspend fun saveUserName(userName: String?) = preferenceStore.putValue(TOKEN_STATUS, userName ?: "")

    override fun userName(): Flow<String?> = preferenceStore.getString(TOKEN_STATUS)

    override suspend fun clear() = preferenceStore.clear()

    private companion object {
        const val ACCESS_TOKEN = "field_access_token"
        const val REFRESH_TOKEN = "field_refresh_token"
        const val TOKEN_STATUS = "field_token_status"
    }
}
