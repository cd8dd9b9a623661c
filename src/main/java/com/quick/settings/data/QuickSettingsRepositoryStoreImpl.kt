/*
 * Adapts a PreferenceStore to QuickSettingsStore. Reads wrap the store's nullable string flows in
 * small Flow and FlowCollector classes that convert each emitted value on its way to the caller.
 * The shortcut intent map is written as JSON under one key and read back from that same key using
 * a Gson TypeToken type. Every wrapper is cold, so each collect call collects the store flow
 * again, and no state is held beyond the store itself.
 */
package com.quick.settings.data

import com.google.gson.reflect.TypeToken
import app.json.fromJsonType
import app.json.toJson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.preferences.PreferenceStore
import java.lang.reflect.Type

class QuickSettingsRepositoryStoreImpl(
    private val preferenceStore: PreferenceStore,
) : QuickSettingsStore {

    // Forwards the stored value, with a missing one as an empty string.
    private class VpnStateCollector(
        private val collector: FlowCollector<String>,
    ) : FlowCollector<String?> {
        override suspend fun emit(value: String?) {
            collector.emit(value ?: "")
        }
    }

    /**
     * Each collect call collects the store flow once through a fresh VpnStateCollector, so callers
     * never see null.
     */
    private class VpnStateFlow(
        private val flow: Flow<String?>,
    ) : Flow<String> {
        override suspend fun collect(collector: FlowCollector<String>) {
            flow.collect(
                collector = VpnStateCollector(collector),
            )
        }
    }

    override fun getVpnStateIsNotValid(): Flow<String> =
        VpnStateFlow(
            flow = preferenceStore.getString("field vpn state is not valid"),
        )

    /**
     * The key must match the one getShortcutIntentData reads, or saved maps would never be emitted
     * there.
     */
    override suspend fun saveShortcutIntentData(data: Map<String, String>) {
        preferenceStore.putValue(
            key = "field shortcut new intent data",
            value = data.toJson(),
        )
    }

    // Parses the stored JSON, with a missing or unparsable value as an empty map.
    private class ShortcutIntentCollector(
        private val collector: FlowCollector<Map<String, String>>,
        private val intentDataType: Type,
    ) : FlowCollector<String?> {
        override suspend fun emit(value: String?) {
            collector.emit(
                value = when (value) {
                    // Null means nothing is stored under the key; otherwise the parsed value is
                    // cast to Map<String, String>?, and a null result also becomes an empty map.
                    null -> emptyMap()
                    else -> value.fromJsonType(intentDataType) as Map<String, String>? ?: emptyMap()
                },
            )
        }
    }

    private class ShortcutIntentFlow(
        private val flow: Flow<String?>,
        private val intentDataType: Type,
    ) : Flow<Map<String, String>> {
        override suspend fun collect(collector: FlowCollector<Map<String, String>>) {
            flow.collect(
                collector = ShortcutIntentCollector(
                    collector = collector,
                    intentDataType = intentDataType,
                ),
            )
        }
    }

    /**
     * The anonymous TypeToken subclass keeps the generic Map<String, String> type at runtime,
     * which a plain class literal would erase; a new one is built on every call.
     */
    override fun getShortcutIntentData(): Flow<Map<String, String>> =
        ShortcutIntentFlow(
            flow = preferenceStore.getString("field shortcut new intent data"),
            intentDataType = object : TypeToken<Map<String, String>>() {}.type,
        )
}
