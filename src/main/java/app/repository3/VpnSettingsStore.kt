/*
 * Stores VPN settings as key/value preferences and exposes each one as a Kotlin Flow. The last
 * config update time lives in a second store; every other value lives in the main one. Writers are
 * suspend functions that put one value, turning objects into JSON first where needed. Readers wrap
 * the store's nullable flows in small Flow objects that replace null with a default or decode JSON
 * into a type. The selected server config is saved as two entries, an integer client code and a
 * JSON body, and the read side uses the code to pick the class to decode. Several writers read
 * current state first: the app lists and the disconnect count are read, changed and written back,
 * and setting the split tunnel state also clears the default split tunneling flag.
 */
package app.repository3

import app.json.fromJson
import app.json.toJson
import app.preferences.PreferenceStore
import app.serverconfig.mapper.Credential
import app.serverconfig.mapper.FreemiumConfigs
import app.serverconfig.mapper.Token
import app.servers.FlowKeyPair
import app.servers.ProfileEntity
import app.servers.RemoteProfile
import app.servers.SealedConfig
import app.servers.WireGuardConfig
import app.servers.ServerGroup
import app.storage.StorageDao
import vpn.ServerTypeConstants
import app.vpn.StringIds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent

/**
 * Each key string below is the name a value is saved under, so renaming a key makes values saved
 * under the old name unreachable through this class.
 */
class VpnSettingsStore(private val dataStore: PreferenceStore, private val refreshDataStore: PreferenceStore) : StorageDao, KoinComponent {
    //Vpn Keys
    private val vpnProtocolKey = "field_vpn_protocol"
    /**
     * Holds the JSON body of the selected config; which class that body decodes to is set only by
     * the integer under vpnClientKey.
     */
    private val vpnConfigKey = "field_vpn_config"
    private val vpnClientKey = "field_vpn_client"
    private val killSwitchKey = "field_kill_Switch"
    private val disallowedApplicationsKey = "field_disallowed_application"
    private val allowedApplicationsKey = "field_allowed_application"
    private val alreTiaTypeKey = "field_split_tunnel_type"
    private val alreTiaStateKey = "field_split_tunnel_state"
    private val credentialKey = "field_credential"
    private val refreshTimeKey = "field_refresh_time"
    private val wgPrivateKeyKey = "field_wg_private_key"
    private val wgPublicKeyKey = "field_wg_public_key"
    private val regionKey = "field_region"
    private val locationTypeKey = "field_location_type"
    private val defaultProtocolKey = "field_default_protocol"
    private val startVpnDateKey = "field_start_vpn_date"
    private val startRunningVpnServiceKey = "field_start_rrunning_vpn_service"
    private val defaultKillSwitchKey = "default_kill_switch"
    private val defaultSplitTunnelingKey = "default_split_tunneling"
    private val adblockerDnaKey = "field_adblocker_dna"
    private val adblockerEnabledKey = "field_adblocker_enabled"
    private val configsRotationKey = "field_configs_rotation"
    private val lastConfigUpdateKey = "field_last_config_update"
    private val lastCredentialsUpdateKey = "field_last_credentials_update"
    private val lastDisconnectTimeKey = "field_last_disconnect_time"
    private val disconnectCountKey = "field_disconnect_count"
    private val deviceRegisteredKey = "field_device_registered"
    private val deviceRegistrationDataKey = "field_device_registration_data"
    private val freemiumConfigsKey = "field_freemium_configs"
    //VpnService type
    private val firstServiceCode = 1024
    /**
     * Client type codes run from 1024 (first) to 1027 (fourth). They are persisted under
     * vpnClientKey, so a stored value must keep mapping to the same class in saveSelectedConfig and
     * getSelectedConfig.
     */
    private val secondServiceCode = firstServiceCode + 1
    private val thirdServiceCode = secondServiceCode + 1
    /**
     * 1025 + 2 gives 1027, one above the third code (1026), so the four codes stay distinct and
     * consecutive.
     */
    private val fourthServiceCode = secondServiceCode + 2

    /**
     * The whole array is written as one JSON string under one key; getFreemiumConfigs decodes it
     * back and gives an empty array when nothing is stored.
     */
    override suspend fun saveFreemiumConfigs(configs: Array<FreemiumConfigs>) {
        return dataStore.putValue(freemiumConfigsKey, configs.toJson())
    }

    /**
     * For each client code the type flow emits, the stored body is decoded as the matching class
     * and one value is emitted. For example, code 1025 decodes the body as RemoteProfile, while an
     * absent or unknown code emits null. Only the first value of the body flow is taken each time,
     * so a new emission follows only a new value from the type flow.
     */
    override fun getSelectedConfig(): Flow<Any?> {
        val flowType: Flow<Int?> = dataStore.getInt(vpnClientKey)
        // Picks the config flow matching the stored client type
        val typeResult: Flow<Flow<Any?>?> = object : Flow<Flow<Any?>?> {
            override suspend fun collect(collector: FlowCollector<Flow<Any?>?>) {
                flowType.collect(object : FlowCollector<Int?> {
                    override suspend fun emit(type: Int?) {

                        // This branch list must match the codes assigned in saveSelectedConfig, or a saved
                        // config decodes as the wrong class.
                        val vpnServiceFlow: Flow<Any?>? = when (type) {
                            firstServiceCode -> {
                                dataStore.getString(vpnConfigKey).map { it?.fromJson(ServerGroup::class.java)  }
                            }
                            secondServiceCode -> {
                                dataStore.getString(vpnConfigKey).map { it?.fromJson(RemoteProfile::class.java) }
                            }
                            thirdServiceCode -> {
                                dataStore.getString(vpnConfigKey).map { it?.fromJson(ProfileEntity::class.java) }
                            }
                            fourthServiceCode -> {
                                dataStore.getString(vpnConfigKey).map { it?.fromJson(WireGuardConfig::class.java)  }
                            }
                            else -> null
                        }
                        // Emits a null flow, not a config, for an unknown or absent code; the
                        // outer collector then turns that into a null config.
                        collector.emit(vpnServiceFlow)
                    }
                })
            }
        }

        // Emits the first value of the selected config flow
        val result: Flow<Any?> = object : Flow<Any?> {
            override suspend fun collect(collector: FlowCollector<Any?>) {
                typeResult.collect(object : FlowCollector<Flow<Any?>?> {
                    override suspend fun emit(value: Flow<Any?>?) {
                        // first() waits for the body flow to emit once and then stops collecting
                        // it; an absent body becomes null through the safe call in the decoding
                        // branch.
                        collector.emit(value?.first())
                    }
                })
            }
        }

        return result
    }

    override suspend fun saveLocationType(type: Int) {
        return dataStore.putValue(locationTypeKey, type)
    }

    /**
     * Goes to refreshDataStore, unlike every other value here, so clearAll, which clears only
     * dataStore, leaves this time in place.
     */
    override suspend fun saveLastConfigUpdate(time: Long) {
        return refreshDataStore.putValue(lastConfigUpdateKey, time)
    }

    override suspend fun saveLastCredentialsUpdate(time: Long) {
        return dataStore.putValue(lastCredentialsUpdateKey, time)
    }

    override suspend fun saveSelectedConfig(selectedGroup: SealedConfig) {
        // The when has no else branch, so it must cover every SealedConfig subtype. A new subtype
        // needs a new code here and a matching branch in getSelectedConfig.
        val serviceType = when (selectedGroup) {
            is ServerGroup -> firstServiceCode
            is RemoteProfile -> secondServiceCode
            is ProfileEntity -> thirdServiceCode
            is WireGuardConfig -> fourthServiceCode
        }
        // The type code is written before the JSON body. getSelectedConfig uses the code to pick the
        // class for that body.
        dataStore.putValue(vpnClientKey, serviceType)
        dataStore.putValue(vpnConfigKey, selectedGroup.toJson())
    }

    /**
     * Replaces any earlier credential; getCredential decodes this JSON back into a Credential.
     */
    override suspend fun saveCredential(credential: Credential) {
        dataStore.putValue(credentialKey, credential.toJson())
    }

    /**
     * The first call sets the default split tunneling flag to false whatever enabled is, so
     * getDefaultSplitTunneling reads false from then on. Later calls skip that write because the
     * flag already reads false.
     */
    override suspend fun setAlreTiaState(enabled: Boolean) {
        if (getDefaultSplitTunneling().first() == true) {
            dataStore.putValue(defaultSplitTunnelingKey, false)
        }
        return dataStore.putValue(alreTiaStateKey, enabled)
    }

    override fun getCustomDns(): Flow<List<String>> {
        val flow: Flow<List<String>> = object : Flow<List<String>> {
            override suspend fun collect(collector: FlowCollector<List<String>>) {
                dataStore.getString(adblockerDnaKey).collect(object : FlowCollector<Any?> {
                    override suspend fun emit(value: Any?) {
                        // A value that is not a String is handled like an absent one and yields an
                        // empty list.
                        val rawString = value as? String
                        // Reads the JSON written by saveCustomDns by stripping brackets and
                        // quotes, then splitting on commas. For example, ["a","b"] becomes [a, b].
                        // An entry holding a comma or quote is split or altered. A stored "[]"
                        // yields one empty string, not an empty list. An absent value yields an
                        // empty list.
                        val pList = rawString?.replace(Regex("[\\[\\]\"]"), "")?.split(",") ?: emptyList()
                        collector.emit(pList)
                    }
                })
            }
        }

        return flow
    }

    /**
     * An unset type reads as 0; setAlreTiaType is the only writer shown for this key.
     */
    override fun getAlreTiaType(): Flow<Int> {
        val result: Flow<Int> = object : Flow<Int> {
            override suspend fun collect(collector: FlowCollector<Int>) {
                dataStore.getInt(alreTiaTypeKey).collect(object : FlowCollector<Int?> {
                    override suspend fun emit(value: Int?) {
                        collector.emit(value ?: 0)
                    }
                })
            }
        }

        return result
    }

    /**
     * Null when no set is stored; addApp treats that as an empty set, and removeApp writes nothing
     * in that case.
     */
    override fun getAllowedApps(): Flow<Set<String>?> {
        return dataStore.getStringSet(allowedApplicationsKey)
    }

    /**
     * Reads false until setAlreTiaState stores a value.
     */
    override fun getAlreTiaState(): Flow<Boolean> {
        val result: Flow<Boolean> = object : Flow<Boolean> {
            override suspend fun collect(collector: FlowCollector<Boolean>) {
                dataStore.getBoolean(alreTiaStateKey).collect(object : FlowCollector<Boolean?> {
                    override suspend fun emit(value: Boolean?) {
                        collector.emit(value ?: false)
                    }
                })
            }
        }

        return result
    }

    override suspend fun setDeviceRegistered(registered: Boolean) {
        return dataStore.putValue(deviceRegisteredKey, registered)
    }

    /**
     * Emits once a fixed list of six pairs, each linking a ServerTypeConstants value to its
     * StringIds label; no stored data is read.
     */
    override fun serverTypesFlow(): Flow<Any?> {
        return flowOf(
            listOf(
                FlowKeyPair(ServerTypeConstants.getFree(), StringIds.freeServerType),
                FlowKeyPair(ServerTypeConstants.getTeam(), StringIds.teamServerType),
                FlowKeyPair(ServerTypeConstants.getTemporary(), StringIds.temporaryServerType),
                FlowKeyPair(ServerTypeConstants.getOrganization(), StringIds.organizationServerType),
                FlowKeyPair(ServerTypeConstants.getStarlink(), StringIds.starlinkServerType),
                FlowKeyPair(ServerTypeConstants.getUnlimited(), StringIds.unlimitedServerType)
            )
        )
    }

    /**
     * Gives the raw nullable string with no default, unlike getVpnProtocol, which replaces null
     * with "automatic".
     */
    override fun observeDefaultProtocol(): Flow<String?> {
        return dataStore.getString(defaultProtocolKey)
    }

    /**
     * Level 0 edits the disallowed list and level 1 the allowed list; any other level changes
     * nothing.
     */
    override suspend fun removeApp(auth: String, level: Int) {
        if (level == 0) {
            val populated = getDisallowedApps().first()?.toMutableSet()
            populated?.remove(auth)
            // When no set is stored, nothing is written, so the key stays absent. Removing a name
            // that is not in the set writes the same set back.
            if (populated != null) {
                dataStore.putValue(disallowedApplicationsKey, populated)
            }
        } else if (level == 1) {
            val populated = getAllowedApps().first()?.toMutableSet()
            populated?.remove(auth)
            if (populated != null) {
                dataStore.putValue(allowedApplicationsKey, populated)
            }
        }
    }

    /**
     * Reads false until setAdblockerEnabledState stores a value.
     */
    override fun getAdblockerState(): Flow<Boolean> {
        val result: Flow<Boolean> = object : Flow<Boolean> {
            override suspend fun collect(collector: FlowCollector<Boolean>) {
                dataStore.getBoolean(adblockerEnabledKey).collect(object : FlowCollector<Boolean?> {
                    override suspend fun emit(value: Boolean?) {
                        collector.emit(value ?: false)
                    }
                })
            }
        }

        return result
    }

    /**
     * Level 0 adds to the disallowed list and level 1 to the allowed list; other levels do
     * nothing. An absent list starts empty, so addApp("x", 1) with nothing stored writes {x}.
     * Adding a name already present writes the set back unchanged.
     */
    override suspend fun addApp(auth: String, level: Int) {
        if (level == 0) {
            val set: MutableSet<String> = getDisallowedApps().first()?.toMutableSet() ?: mutableSetOf()
            set.add(auth)
            dataStore.putValue(disallowedApplicationsKey, set)
        } else if (level == 1) {
            val set: MutableSet<String> = getAllowedApps().first()?.toMutableSet() ?: mutableSetOf()
            set.add(auth)
            dataStore.putValue(allowedApplicationsKey, set)
        }
    }

    override suspend fun saveRegion(region: String) {
        return dataStore.putValue(regionKey, region)
    }

    /**
     * Reads false until setDeviceRegistered stores a value.
     */
    override fun getDeviceRegistered(): Flow<Boolean> {
        val flow: Flow<Boolean> = object : Flow<Boolean> {
            override suspend fun collect(collector: FlowCollector<Boolean>) {
                dataStore.getBoolean(deviceRegisteredKey).collect(object : FlowCollector<Boolean?> {
                    override suspend fun emit(value: Boolean?) {
                        collector.emit(value ?: false)
                    }
                })
            }
        }

        return flow
    }

    /**
     * Reads "automatic" until setVpnProtocol stores a protocol.
     */
    override fun getVpnProtocol(): Flow<String> {
        val flow: Flow<String> = object : Flow<String> {
            override suspend fun collect(collector: FlowCollector<String>) {
                dataStore.getString(vpnProtocolKey).collect(object : FlowCollector<String?> {
                    override suspend fun emit(value: String?) {
                        collector.emit(value ?: "automatic")
                    }
                })
            }
        }

        return flow
    }

    override suspend fun setAlreTiaType(type: Int) {
        return dataStore.putValue(alreTiaTypeKey, type)
    }

    /**
     * Only dataStore is cleared; refreshDataStore, which holds the last config update time, is not
     * touched.
     */
    override suspend fun clearAll() {
        return dataStore.clear()
    }

    /**
     * Gives the raw string stored by updateWgPrivateKey, or null if none was stored.
     */
    override fun getWgPrivateKey(): Flow<Any?> {
        return dataStore.getString(wgPrivateKeyKey)
    }

    /**
     * An absent count reads as 0, so the first incrementDisconnectCount stores 1.
     */
    override fun getDisconnectCount(): Flow<Int> {
        val flow: Flow<Int> = object : Flow<Int> {
            override suspend fun collect(collector: FlowCollector<Int>) {
                dataStore.getInt(disconnectCountKey).collect(object : FlowCollector<Int?> {
                    override suspend fun emit(value: Int?) {
                        collector.emit(value ?: 0)
                    }
                })
            }
        }

        return flow
    }

    /**
     * A null time is stored as -1L, so after a null call getStartRunningVpnService reads -1 rather
     * than an absent value.
     */
    override suspend fun setStartRunningVpnService(time: Long?) {
        return dataStore.putValue(startRunningVpnServiceKey, time ?: -1L)
    }

    override suspend fun updateWgPrivateKey(key: String) {
        dataStore.putValue(wgPrivateKeyKey, key)
    }

    /**
     * Decodes the JSON written by saveCredential; an absent or non-String value emits null.
     */
    override fun getCredential(): Flow<Credential?> {
        val flow: Flow<Credential?> = object : Flow<Credential?> {
            override suspend fun collect(collector: FlowCollector<Credential?>) {
                dataStore.getString(credentialKey).collect(object : FlowCollector<Any?> {
                    override suspend fun emit(value: Any?) {
                        val config = (value as? String)?.fromJson(Credential::class.java)
                        collector.emit(config)
                    }
                })
            }
        }

        return flow
    }

    override fun getLastConfigUpdate(): Flow<Any?> {
        // Read from refreshDataStore, the same store saveLastConfigUpdate writes to.
        return refreshDataStore.getLong(lastConfigUpdateKey)
    }

    /**
     * Reads the current count once, then writes that count plus one: an absent count reads 0 and
     * stores 1, and a stored 4 becomes 5.
     */
    override suspend fun incrementDisconnectCount() {
        val currentCount = getDisconnectCount().first()
        dataStore.putValue(disconnectCountKey, currentCount + 1)
    }

    override fun getStartRunningVpnService(): Flow<Any?> {
        return dataStore.getLong(startRunningVpnServiceKey)
    }

    /**
     * Not part of StorageDao; setAlreTiaState reads it to decide whether to clear the flag.
     */
    fun getDefaultSplitTunneling(): Flow<Boolean> {
        val flow: Flow<Boolean> = object : Flow<Boolean> {
            override suspend fun collect(collector: FlowCollector<Boolean>) {
                dataStore.getBoolean(defaultSplitTunnelingKey).collect(object : FlowCollector<Boolean?> {
                    override suspend fun emit(value: Boolean?) {
                        // Defaults to true until setAlreTiaState writes false under this key.
                        collector.emit(value ?: true)
                    }
                })
            }
        }

        return flow
    }

    override fun getFreemiumConfigs(): Flow<Array<FreemiumConfigs>> {
        val flow: Flow<Array<FreemiumConfigs>> = object : Flow<Array<FreemiumConfigs>> {
            override suspend fun collect(collector: FlowCollector<Array<FreemiumConfigs>>) {
                dataStore.getString(freemiumConfigsKey).collect(object : FlowCollector<Any?> {
                    override suspend fun emit(value: Any?) {
                        // An absent or non-String value gives an empty array instead of null, so
                        // collectors always receive an array.
                        val array = (value as? String)?.fromJson(Array<FreemiumConfigs>::class.java) ?: emptyArray()
                        collector.emit(array)
                    }
                })
            }
        }

        return flow
    }

    override fun getLastCredentialsUpdate(): Flow<Any?> {
        return dataStore.getLong(lastCredentialsUpdateKey)
    }

    override suspend fun setDefaultProtocol(protocol: String) {
        dataStore.putValue(defaultProtocolKey, protocol)
    }

    /**
     * Stored as JSON; getDeviceRegistrationData decodes it back into a Token.
     */
    override suspend fun updateRegisteredDeviceInfo(deviceInfo: Token) {
        dataStore.putValue(deviceRegistrationDataKey, deviceInfo.toJson())
    }

    override suspend fun setVpnProtocol(protocol: String) {
        dataStore.putValue(vpnProtocolKey, protocol)
    }

    override suspend fun setAdblockerEnabledState(enabled: Boolean) {
        dataStore.putValue(adblockerEnabledKey, enabled)
    }

    /**
     * The list is written as one JSON array string; getCustomDns reads it back by stripping
     * brackets and quotes rather than by JSON decoding.
     */
    override suspend fun saveCustomDns(dnsServers: List<*>) {
        dataStore.putValue(adblockerDnaKey, dnsServers.toJson())
    }

    /**
     * Null when no set is stored; addApp and removeApp both read this before writing the
     * disallowed list.
     */
    override fun getDisallowedApps(): Flow<Set<String>?> {
        return dataStore.getStringSet(disallowedApplicationsKey)
    }

    /**
     * Decodes the JSON written by updateRegisteredDeviceInfo; an absent or non-String value emits
     * null.
     */
    override fun getDeviceRegistrationData(): Flow<Token?> {
        val flow: Flow<Token?> = object : Flow<Token?> {
            override suspend fun collect(collector: FlowCollector<Token?>) {
                dataStore.getString(deviceRegistrationDataKey).collect(object : FlowCollector<Any?> {
                    override suspend fun emit(value: Any?) {
                        val config = (value as? String)?.fromJson(Token::class.java)
                        collector.emit(config)
                    }
                })
            }
        }

        return flow
    }

}
