/*
 * Receives push events over one MQTT connection and turns each kind into a forced refresh of
 * subscription, slot, location or server data through the injected use cases. start stores the
 * client id, and connect then opens the connection with topics built from that id. The message
 * callback routes by topic: subscription, slot and location events are queued and drained by one
 * coroutine at a time under a per-kind mutex, so a burst leads to a single sync. Region and
 * server-online payloads are parsed from JSON and forwarded directly.
 */
package app.mqtt

import android.util.Log
import app.error.foldSuspend
import app.location2.TokenRequestUseCase
import app.subscription.usecase.BaseSubscriptionUseCase
import app.subscription.usecase.SubscriptionStatusUseCase
import app.vpn2.CredentialFetcher
import app.vpn2.RefreshVpnConfig
import app.vpn2.ReportOnlineStatusInteractor
import app.vpn2.UpdateServerConfigInteractor
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import mqtt.MqttConnection

/**
 * Implements EventSubscriber; all refresh work is launched in coroutineScope, which runs on
 * Dispatchers.Default unless another scope is passed in.
 */
class MqttEventManager(
    private val subscriptionMQTT: MqttConnection,
    private val loadSubscriptionInteractor: SubscriptionStatusUseCase,
    private val loadSubscriptionSlotsInteractor: BaseSubscriptionUseCase,
    private val pullConfigServerInteractor: RefreshVpnConfig,
    private val refreshLocationsInteractor: TokenRequestUseCase,
    private val getCredentialInteractor: CredentialFetcher,
    private val updateServerConfigByRegion: UpdateServerConfigInteractor,
    private val updateServerOnlineStatus: ReportOnlineStatusInteractor,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) : EventSubscriber {

    /**
     * Each queue counts pending events of one kind as Unit markers; the MQTT callback adds to it
     * and the sync coroutines read its size or clear it, so it must tolerate access from different
     * threads.
     */
    private val subscriptionEvents = ConcurrentLinkedQueue<Unit>()
    private val slotEvents = ConcurrentLinkedQueue<Unit>()
    private val locationEvents = ConcurrentLinkedQueue<Unit>()
    private val onlineEvents = ConcurrentLinkedQueue<Unit>()
    /**
     * Empty until start runs; connect does nothing while it is empty, and the per-client topic
     * names are built from it.
     */
    private var clientId: String = ""

    /**
     * One mutex per event kind, so a sync of one kind never waits for a sync of another kind.
     */
    private val subscriptionMutex = Mutex()
    private val slotMutex = Mutex()
    private val locationMutex = Mutex()
    private val serverMutex = Mutex()

    /**
     * The id has to be stored before connect runs, because connect reads it from the field.
     */
    override fun start(clientId: String) {
        this.clientId = clientId
        connect()
    }


    private fun connect() {
        if (clientId.isEmpty()) return

        // Three topics end with the client id and only reach this client; the other three are
        // shared by all clients.
        val topics = listOf(
            "v3/events/subscription/$clientId",
            "v3/events/location",
            "v3/events/slot/vpn/$clientId",
            "v3/events/slot/antivirus/$clientId",
            "v3/events/server/online",
            "v3/events/location-config",
        )
        // qos 0 gives no delivery guarantee, so a missed event simply causes no refresh.
        subscriptionMQTT.connect(
            identifier = clientId,
            host = "mqtt-broker.example",
            port = 8883,
            username = "guest",
            password = "YOUR_MQTT_PASSWORD",
            topics = topics,
            qos = 0
        ) { error, message ->
            message.topic
            message.payload
            // A message that arrives with an error is ignored entirely.
            if (error == null) {
                message.topic
                message.payload
                when (message.topic) {
                    "v3/events/subscription/$clientId" -> {
                        // The marker is added before the coroutine starts, so when that coroutine
                        // gets the lock, the queue size also counts any events that arrived in the
                        // meantime.
                        subscriptionEvents.add(Unit)
                        coroutineScope.launch {
                            subscriptionMutex.withLock {
                                if (subscriptionEvents.isNotEmpty()) {
                                    // Several queued events: wait so they are handled by one refresh
                                    if (subscriptionEvents.size > 1) {
                                        delay(3000)
                                    }
                                    // The check is repeated after the wait in case the queue has
                                    // been cleared in the meantime; this lets coroutines queued
                                    // behind the lock skip a sync that is no longer needed.
                                    // Example: two events arrive together, the first coroutine
                                    // sees size 2, waits 3 s and syncs, the sync clears the queue,
                                    // and the second coroutine then finds it empty and does
                                    // nothing.
                                    if (subscriptionEvents.isNotEmpty()) {
                                        syncSubscription()
                                    }
                                }
                            }
                        }
                    }

                    "v3/events/location" -> {
                        // Same queue, lock and recheck pattern as the subscription branch, applied
                        // to location refreshes.
                        locationEvents.add(Unit)
                        coroutineScope.launch {
                            locationMutex.withLock {
                                if (locationEvents.isNotEmpty()) {
                                    if (locationEvents.size > 1) {
                                        delay(3000)
                                    }
                                    if (locationEvents.isNotEmpty()) {
                                        syncLocations()
                                    }
                                }
                            }
                        }
                    }

                    "v3/events/slot/vpn/$clientId",
                    "v3/events/slot/antivirus/$clientId" -> {
                        // The VPN and antivirus slot topics share one queue and one lock, so a
                        // burst that mixes both leads to one slot sync.
                        slotEvents.add(Unit)
                        coroutineScope.launch {
                            slotMutex.withLock {
                                if (slotEvents.isNotEmpty()) {
                                    if (slotEvents.size > 1) {
                                        delay(3000)
                                    }
                                    if (slotEvents.isNotEmpty()) {
                                        syncSlots()
                                    }
                                }
                            }
                        }
                    }
                    "v3/events/location-config" -> {
                        try {
                            // A payload that is not a JSON object, or whose region is not a
                            // primitive, throws here and ends up in the catch below.
                            val jsonElement = Json.parseToJsonElement(message.payload)
                            val jsonObject = jsonElement.jsonObject
                            val extractedRegion = jsonObject["region"]?.jsonPrimitive?.content
                            // A missing, null-content or empty region starts no update.
                            extractedRegion?.takeIf { it.isNotEmpty() }?.let { region ->
                                coroutineScope.launch {
                                    updateServerConfigForRegion(region)
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("MQTTEventManager", "Error parsing region from payload: ${e.message}")
                        }
                    }
                    "v3/events/server/online" -> {
                        message.topic
                        try {
                            val jsonElement = Json.parseToJsonElement(message.payload)
                            val jsonObject = jsonElement.jsonObject
                            // intOrNull gives null for a missing field or a non-integer value; the
                            // coroutine is still launched, and updateOnlineStatusSuspend drops the
                            // request in that case.
                            val serverId = jsonObject["id"]?.jsonPrimitive?.intOrNull
                            val onlineStatus = jsonObject["online_status"]?.jsonPrimitive?.intOrNull
                            coroutineScope.launch {
                                updateOnlineStatusSuspend(serverId, onlineStatus)
                            }
                        } catch (e: Exception) {
                            Log.e("MQTTEventManager", "Error parsing server online status from payload: ${e.message}")
                        }
                    }
                }
            }
        }
    }


    /**
     * Topics are subscribed only inside the onFailure callback and only when it reports a null
     * error; no arguments means the default set, which holds the same six topics that connect
     * uses.
     */
    override fun subscribe(vararg topics: String) {
        subscriptionMQTT.onFailure { error ->
            if (error == null) {
                val onSuccess: (Throwable?, String) -> Unit = { _, _ -> }
                if (topics.isEmpty()) {
                    listOf(
                        "v3/events/subscription/$clientId",
                        "v3/events/server/online",
                        "v3/events/location",
                        "v3/events/slot/vpn/$clientId",
                        "v3/events/slot/antivirus/$clientId",
                        "v3/events/location-config"
                    ).forEach {
                        subscriptionMQTT.subscribeTopic(onSuccess, it)
                    }
                } else {
                    topics.forEach { topic ->
                        subscriptionMQTT.subscribeTopic(onSuccess, topic)
                    }
                }
            }
        }
    }

    /**
     * Disconnects with an empty completion callback, so the result of the disconnect is not
     * observed.
     */
    override fun unsubscribe() {
        subscriptionMQTT.disconnect2 { }
    }

    /**
     * Forces a location refresh; when foldSuspend invokes the lambda, the 1.5 s pause lets events
     * that arrive just after the refresh land in the queue before it is cleared, so they do not
     * start another sync.
     */
    private suspend fun syncLocations() {
        refreshLocationsInteractor(
            TokenRequestUseCase.ForceUpdateRequest(true)
        ).await().foldSuspend({ _ ->
            delay(1500)
            locationEvents.clear()
        })
    }

    /**
     * Not queued and not locked, so each region message starts its own update, even when several
     * messages arrive together.
     */
    private suspend fun updateServerConfigForRegion(region: String) {
        updateServerConfigByRegion(
            UpdateServerConfigInteractor.Request(region)
        ).await()
    }

    /**
     * Forces a slot refresh and clears the slot queue after the same 1.5 s pause.
     */
    private suspend fun syncSlots() {
        loadSubscriptionSlotsInteractor(
            BaseSubscriptionUseCase.ForceUpdateRequest(true)
        ).await().foldSuspend({ _ ->
            delay(1500)
            slotEvents.clear()
        })
    }

    /**
     * updateSlots is false, so this refresh leaves the slot data to syncSlots.
     */
    private suspend fun syncSubscription() {
        loadSubscriptionInteractor(
            SubscriptionStatusUseCase.Request(
                updateSlots = false,
                forceUpdate = true,
            )
        ).await().foldSuspend({ _ ->
            delay(1500)
            subscriptionEvents.clear()
        })
    }

    private suspend fun updateOnlineStatusSuspend(serverId: Int?, online: Int?) {
        // Drops the report when either value is missing or was not an integer in the payload.
        if (serverId == null || online == null) {
            return
        }
        val request = ReportOnlineStatusInteractor.Request(
            id = serverId,
            onlineStatus = online
        )
        updateServerOnlineStatus(request).await()
    }

}
