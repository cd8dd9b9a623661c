package app.logging2

import app.error.LogLevel
import app.json.fromJson
import app.json.toJson
import app.preferences.PreferenceStore
import app.result2.NetworkLevel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class LoggingPreferenceStore(
    private val preferenceStore: PreferenceStore,
) : LoggingRepository {
    override suspend fun setNetworkLevel(networkLevel: NetworkLevel) {
        preferenceStore.put(NETWORK_LEVEL, networkLevel.name)
    }


    override val systemLevel: Flow<Set<LogLevel>>
        get() = preferenceStore.observe(SYSTEM_LEVEL).map {
            // A missing value means only VERBOSE; stored values are a JSON array of LogLevel.
            it?.fromJson<Array<LogLevel>>()?.toSet() ?: setOf(LogLevel.VERBOSE)
        }

    override suspend fun setSystemLevels(levels: Set<LogLevel>) {
        preferenceStore.put(SYSTEM_LEVEL, levels.toJson())
    }


    override val networkLevel: Flow<NetworkLevel>
        get() = preferenceStore.observe(NETWORK_LEVEL).map { NetworkLevel.valueOf(it ?: "NONE") }

    override suspend fun setSystemRecording(enabled: Boolean) {
        preferenceStore.put(RECORDING, enabled)
    }

    override val systemRecording: Flow<Boolean>
        get() = preferenceStore.observeBoolean(RECORDING).map {
            it ?: false
        }

    private companion object {
        /**
         * These keys are persisted, so renaming one loses the saved setting.
         */
        private const val RECORDING = "system recording"
        private const val NETWORK_LEVEL = "network logging level"
        private const val SYSTEM_LEVEL = "system logging level"
    }
}
