/*
 * Persists the auto-connect settings in a PreferenceStore under fixed keys. Boolean settings are
 * exposed as flows, with a missing value reported as false. The location tab and location are
 * stored as JSON strings and decoded back by small Flow wrappers when collected. Each setter is a
 * suspend call that writes one value.
 */
package app.vpn.autoconnect

import app.json.fromJson
import app.json.toJson
import app.location2.CategoryTab
import app.location2.Location2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map
import app.preferences.PreferenceStore

internal class AutoConnectRepository(private val preferenceStore: PreferenceStore) : AutoConnectStore {

	/**
	 * A key that was never written reads as null, and the map turns that into false, so collectors
	 * always get a Boolean.
	 */
	override fun enabledFlow(): Flow<Boolean> = preferenceStore.getBoolean("vpn_auto_connect_enabled").map { it ?: false }
	override suspend fun setEnabled(enabled: Boolean) = preferenceStore.putValue("vpn_auto_connect_enabled", enabled)

	override fun modeFlow(): Flow<Boolean> = preferenceStore.getBoolean("vpn_auto_connect_mode").map { it ?: false }
	override suspend fun setMode(mode: Boolean) = preferenceStore.putValue("vpn_auto_connect_mode", mode)

	override fun locationTabFlow(): Flow<CategoryTab?> = TabFlow(preferenceStore.getString("vpn_auto_connect_location_tab"))
	override suspend fun setLocationTab(value: CategoryTab?) = preferenceStore.putValue("vpn_auto_connect_location_tab", value.toJson())

	override fun locationFlow(): Flow<Location2?> = LocationFlow(preferenceStore.getString("vpn_auto_connect_location"))
	override suspend fun setLocation(value: Location2?) {
		if (value != null) {
			// The flag is set on the caller's own object before it is encoded, so the caller's
			// instance changes too.
			value.isAutoConnectLocation = true
			preferenceStore.putValue("vpn_auto_connect_location", value.toJson())
		} else {
			// A null location is written as an empty string; the key is not removed.
			preferenceStore.putValue("vpn_auto_connect_location", "")
		}
	}

	override fun hasStartedFlow(): Flow<Boolean> = preferenceStore.getBoolean("vpn_auto_connect_has_started").map { it ?: false }
	override suspend fun setHasStarted(hasStarted: Boolean) = preferenceStore.putValue("vpn_auto_connect_has_started", hasStarted)

	override fun afterRebootFlow(): Flow<Boolean> = preferenceStore.getBoolean("vpn_auto_connect_after_reboot").map { it ?: false }
	override suspend fun setAfterReboot(afterReboot: Boolean) = preferenceStore.putValue("vpn_auto_connect_after_reboot", afterReboot)

	private class TabFlow(private val upstream: Flow<String?>) : Flow<CategoryTab?> {
		// Decoding happens on each collection: every string from upstream is parsed into a
		// CategoryTab as it passes through, and null is forwarded as null without parsing.
		override suspend fun collect(collector: FlowCollector<CategoryTab?>) = upstream.collect(TabEmitter(collector))

		private class TabEmitter(private val collector: FlowCollector<CategoryTab?>) : FlowCollector<String?> {
			override suspend fun emit(value: String?) = collector.emit(value?.fromJson(CategoryTab::class.java))
		}
	}

	private class LocationFlow(private val upstream: Flow<String?>) : Flow<Location2?> {
		/**
		 * Same pattern as TabFlow, decoding into Location2.
		 */
		override suspend fun collect(collector: FlowCollector<Location2?>) = upstream.collect(LocationEmitter(collector))

		private class LocationEmitter(private val collector: FlowCollector<Location2?>) : FlowCollector<String?> {
			override suspend fun emit(value: String?) = collector.emit(value?.fromJson(Location2::class.java))
		}
	}

	private companion object
}
