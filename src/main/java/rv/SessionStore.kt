/*
 * Keeps a session number, a start version and a session end event in a preference store, each with
 * a suspend writer and a flow observer that share one key. The number and version observers
 * substitute a default and persist it when nothing is stored, and the end event is stored as JSON
 * text.
 */
package rv

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import app.preferences.PreferenceStore
import pv.SessionRepository
import app.foreground.AppUtils
import app.json.fromJson
import app.json.toJson

class SessionStore(
    private val preferenceStore: PreferenceStore,
    private val appUtilsProvider: AppUtils,
) : SessionRepository {

    override suspend fun saveSessionNumber(sessionNumber: Int) {
        preferenceStore.putValue(KEY_SESSION_NUMBER, sessionNumber)
    }

    // Falls back to session 1 and stores it when no number is saved yet.
    override fun observeSessionNumber(): Flow<Int?> =
        preferenceStore.getInt(KEY_SESSION_NUMBER).map {
            // On an empty store the flow emits 1, after writing 1 to the same key.
            it ?: 1.also { saveSessionNumber(1) }
        }

    suspend fun saveStartVersion(version: String?) {
        // A null version leaves the stored value untouched.
        if (version != null) preferenceStore.putValue(KEY_START_VERSION, version)
    }

    // Falls back to the current app version and stores it when none is saved yet.
    override fun observeStartVersion(): Flow<String?> =
        preferenceStore.getString(KEY_START_VERSION).map {
            it ?: appUtilsProvider.appVersion().toString().also { version ->
                saveStartVersion(version)
            }
        }

    override suspend fun saveSessionEndEvent(event: Map<*, *>?) {
        val json = event.toJson()
        preferenceStore.putValue(KEY_SESSION_END_EVENT, json)
    }

    override fun observeSessionEndEvent(): Flow<Map<*, *>?> =
        preferenceStore.getString(KEY_SESSION_END_EVENT).map {
            // Stored text that parses to something other than a Map yields null.
            it?.fromJson(Map::class.java) as? Map<*, *>
        }

    companion object {
        private const val KEY_SESSION_NUMBER = "fieldSessionNumber"
        private const val KEY_START_VERSION = "fieldStartVersion"
        private const val KEY_SESSION_END_EVENT = "fieldSessionEndEvent"
    }
}
