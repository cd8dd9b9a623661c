package app.preferences

import kotlinx.coroutines.flow.Flow

/** A named store of preferences: typed values read as flows, and encrypted strings. */
interface PreferenceStore {
    fun getBoolean(key: String): Flow<Boolean?>
    fun getLong(key: String): Flow<Long?>
    fun getInt(key: String): Flow<Int?>
    fun getString(key: String): Flow<String?>
    fun getStringSet(key: String): Flow<Set<String>?>
    suspend fun putValue(key: String, value: Any)
    suspend fun putEncryptedString(dataKey: String, ivKey: String, value: String, encryptionAlias: String)
    fun getEncryptedString(dataKey: String, ivKey: String, encryptionAlias: String): Flow<String?>
    suspend fun clear()
}
