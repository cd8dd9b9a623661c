/*
 * Keeps key-value settings in a Jetpack DataStore, named by the constructor, that can import the
 * SharedPreferences file of the same name. Typed reads come back as Flows, and writes are suspend
 * edits. An encrypted string is stored as two string entries: the ciphertext under one key and its
 * IV under another. EncryptionUtils does the actual encryption and decryption.
 */
package preferences

import android.content.Context
import android.util.Base64
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.preferences.PreferenceStore
import crypto.EncryptionUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class EncryptedPreferences(
    private val context: Context,
    namePreference: String,
    migrate: Boolean,
    private val encryptionUtilsProvider: EncryptionUtils
) : PreferenceStore {

    /**
     * Calls the preferencesDataStore delegate's getValue directly, with the context as receiver.
     * The delegate creates the DataStore on its first call and hands back that same instance
     * afterwards.
     */
    private fun getDataStore(context: Context): DataStore<Preferences> {
        return dataStore.getValue(context, ::dataStore)
    }


    // When migrating, the shared preferences file of the same name is imported into the data store
    private val dataStore = if (migrate) preferencesDataStore(name = namePreference,
        produceMigrations = { listOf(SharedPreferencesMigration(it, namePreference)) }) else preferencesDataStore(
        name = namePreference
    )

    /**
     * Each DataStore emission is mapped to the value under this key, or null when the key is
     * absent.
     */
    override fun getBoolean(key: String) = getDataStore(context)
        .data.map { preferences ->
            preferences[booleanPreferencesKey(key)]
        }

    override fun getLong(key: String) =
        getDataStore(context).data.map { preferences -> preferences[longPreferencesKey(key)] }

    override fun getInt(key: String) =
        getDataStore(context).data.map { preferences -> preferences[intPreferencesKey(key)] }

    /**
     * Removes every entry in one edit, including both halves of every encrypted pair.
     */
    override suspend fun clear() {
        getDataStore(context).edit { preferences ->
            preferences.clear()
        }
    }

    override fun getString(key: String) =
        getDataStore(context).data.map { preferences -> preferences[stringPreferencesKey(key)] }


    override suspend fun putEncryptedString(
        dataKey: String, ivKey: String, value: String, encryptionAlias: String
    ) {
        // The encrypted value and its IV come back as a pair and are destructured in that order.
        val (cipher, iv) = encryptionUtilsProvider.encryptAsync(value, encryptionAlias)
        // The IV and the ciphertext are written in two separate edits, IV first.
        putValue(ivKey, iv)
        putValue(dataKey, cipher)
    }


    override suspend fun putValue(key: String, value: Any) {
        // Picks the typed key from the value's runtime type. For example, 5 goes under an int key
        // and 5L under a long key. Any other type, such as Double, throws.
        when (value) {
            is Int -> getDataStore(context).edit { preferences ->
                preferences[intPreferencesKey(key)] = value
            }

            is Long -> getDataStore(context).edit { preferences ->
                preferences[longPreferencesKey(key)] = value
            }

            is Float -> getDataStore(context).edit { preferences ->
                preferences[floatPreferencesKey(key)] = value
            }

            is String -> getDataStore(context).edit { preferences ->
                preferences[stringPreferencesKey(key)] = value
            }

            is Boolean -> getDataStore(context).edit { preferences ->
                preferences[booleanPreferencesKey(key)] = value
            }

            is Set<*> -> getDataStore(context).edit { preferences ->
                preferences[stringSetPreferencesKey(key)] = value as Set<String>
            }

            else -> {
                throw UnsupportedOperationException("Not implemented type")
            }
        }
    }

    // Falls back to the stored value when no IV is stored, encryption is disabled or decryption fails
    override fun getEncryptedString(
        dataKey: String,
        ivKey: String,
        encryptionAlias: String
    ): Flow<String?> {
        // A new value is emitted only when the DataStore emits; each emission reads the IV once
        // through first().
        return getString(dataKey).map {
            if (it == null) return@map null
            val iv = getString(ivKey).first()
            val isEnabled = encryptionUtilsProvider.isEnabled(encryptionAlias)
            // With no IV stored, the entry is treated as plain text and returned unchanged.
            if (iv == null || !isEnabled) return@map it
            try {
                val bytesIv =
                    Base64.decode(iv, Base64.DEFAULT)
                encryptionUtilsProvider.decryptAsync(it, bytesIv, encryptionAlias)
            } catch (e: Exception) {
                e.printStackTrace()
                return@map it
            }
        }
    }

    /**
     * Returns a Flow of the string set stored under this key, or null when the key is absent.
     */
    override fun getStringSet(key: String) =
        getDataStore(context).data.map { preferences -> preferences[stringSetPreferencesKey(key)] }


}
