/*
 * Persists logging settings as preference values and exposes each one as a Flow that maps the
 * stored raw value, with a default when nothing is stored. The network level is stored by enum
 * name, system levels as JSON, and recording as a boolean; each setter writes the key its Flow
 * reads.
 */
package app.logging2

import app.logcat.service.LogLevel
import app.json.fromJson
import app.json.toJson
import app.preferences.PreferenceStore
import app.networklog.LogLevel as NetworkLevel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class LoggingPreferenceStore(
    private val preferenceStore: PreferenceStore,
) : LoggingRepository {
    override suspend fun setNetworkLevel(networkLevel: NetworkLevel) {
        preferenceStore.putValue(NETWORK_LEVEL, networkLevel.name)
    }


    override val systemLevel: Flow<Set<LogLevel>>
        get() = preferenceStore.getString(SYSTEM_LEVEL).map {
            // Only a missing value falls back to VERBOSE alone.
            it?.fromJson(Array<LogLevel>::class.java)?.toSet() ?: setOf(LogLevel.VERBOSE)
        }

    override suspend fun setSystemLevels(levels: Set<LogLevel>) {
        preferenceStore.putValue(SYSTEM_LEVEL, levels.toJson())
    }


    /**
     * An unset value reads as NONE, and valueOf throws on a stored name that matches no constant.
     */
    override val networkLevel: Flow<NetworkLevel>
        get() = preferenceStore.getString(NETWORK_LEVEL).map { NetworkLevel.valueOf(it ?: "NONE") }

    override suspend fun setSystemRecording(enabled: Boolean) {
        preferenceStore.putValue(RECORDING, enabled)
    }

    override val systemRecording: Flow<Boolean>
        get() = preferenceStore.getBoolean(RECORDING).map {
            it ?: false
        }

    private companion object {
        private const val RECORDING = "system recording"
        private const val NETWORK_LEVEL = "network logging level"
        private const val SYSTEM_LEVEL = "system logging level"
    }
}
