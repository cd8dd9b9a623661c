/*
 * Drives VPN connection attempts and falls back to other domains and protocols when an attempt
 * fails. A tunnel-state listener registered at construction reacts to UNKNOWN states and to
 * retryable disconnects by starting a loop that waits about three seconds, then dispatches a new
 * attempt to the registered ConnectionListeners or stops them. connect only records the protocol,
 * location, domain, credentials and listener; attempts start from tunnel state changes. All of
 * this shares unsynchronized mutable state (flags, the tried-domain pool, the protocol queue, the
 * attempt counters), which reset restores once the tunnel reports CONNECTED.
 */
package app.vpn3

import app.location2.Location2
import app.serverconfig.mapper.Credential
import vpnconfig.VpnConfigGateway
import app.manager.VpnManager
import listener.StateChangeListener as StateListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import unnamed.ConnectionState
import vpn.ServerTypeConstants
import java.util.concurrent.CopyOnWriteArraySet

class ConnectionManager : KoinComponent {


    /**
     * Implementations receive tryConnect once per dispatched attempt and stop whenever
     * notifyListeners runs with preparing left true.
     */
    interface ConnectionListener {
        suspend fun stop()

        suspend fun tryConnect(
            protocol: String,
            region: String,
            domain: String,
            creds: Credential?,
            isAuto: Boolean,
            useWireGuard: Boolean
        )

    }

    /**
     * Resolved lazily through Koin, but the init block calls observeTunnelState, so this is
     * resolved during construction.
     */
    private val tunnelRepository: VpnManager by lazy { get() }
    private val configRepository: VpnConfigGateway by lazy { get() }

    private val connectionScope = CoroutineScope(Dispatchers.Default)
    /**
     * A copy-on-write set lets the coroutines iterate listeners while connect adds to it, and it
     * drops duplicate listeners.
     */
    private val listeners: MutableSet<ConnectionListener> = CopyOnWriteArraySet()
    /**
     * monitorJob is the three-second wait in startConnectLoop; connectJob is the latest dispatch,
     * which notifyListeners cancels.
     */
    private var monitorJob: Job? = null
    private var connectJob: Job? = null

    private var currentLocation: Location2? = null
    private var currentDomain: String = ""
    /**
     * Domains already tried for the current protocol; the connect loop subtracts them from fresh
     * fetches, and the pool is cleared on a protocol switch or reset.
     */
    private val domainPool: MutableSet<String> = mutableSetOf()

    private var currentProtocol: String = ""
    private var connectionState: ConnectionState = ConnectionState.DISCONNECTED

    private var isConnected: Boolean = false
    private var isAvailable: Boolean = false
    private var isCancelled: Boolean = false
    private var isConnecting: Boolean = false
    private var shouldAutoReconnect: Boolean = false

    /**
     * Fallback order for protocol ids; mutableSetOf keeps insertion order, so nextProtocol walks
     * wireGuard, udp, tcp, ipsec, sws, removing each protocol as it is left.
     */
    private var protocolQueue: MutableSet<Int> = mutableSetOf(
        ServerTypeConstants.wireGuard(),
        ServerTypeConstants.udp(),
        ServerTypeConstants.tcp(),
        ServerTypeConstants.ipsec(),
        ServerTypeConstants.sws(),
    )
    /**
     * Used only on the sws path: the limit is the wg domain count, and the count caps repeated sws
     * attempts until reset zeroes both.
     */
    private var attemptLimit: Int = 0
    private var attemptCount: Int = 0
    private var userCredentials: Credential? = null

    init {
        observeTunnelState()
    }

    fun observeTunnelState() {
        tunnelRepository.addListener(object : StateListener {
            override fun onStateChanged(state: ConnectionState, step: String, failureReason: String) {
                // Updated before any branch so the connect loop, which polls isConnected, and the
                // reset below see the new state.
                isConnected = (state == ConnectionState.CONNECTED)

                when {
                    state == ConnectionState.UNKNOWN -> startConnectLoop()
                    state == ConnectionState.DISCONNECTED && failureReason.isNotEmpty() -> {
                        // A disconnect with a failure reason restarts the loop only if shouldRetry
                        // allows it for the current protocol and the tunnel still reports
                        // connecting.
                        if (shouldRetry(failureReason, currentProtocol) && tunnelRepository.isConnecting()) {
                            startConnectLoop()
                        }
                    }
                }

                // For settled states such as CONNECTED, when the tunnel is not mid-connect, this
                // cancels the pending dispatch and stops listeners on a separate coroutine.
                if (!tunnelRepository.isConnecting() &&
                    state != ConnectionState.UNKNOWN &&
                    state != ConnectionState.DISCONNECTED &&
                    state != ConnectionState.DISCONNECTING
                ) {
                    connectionScope.launch {
                        notifyListeners()
                    }
                }

                // On a successful connection, reset restores the queue, the counters and
                // availability for the next connect call.
                if (isConnected) reset()
                connectionState = state
            }


        })
    }



    /**
     * Maps a protocol name to its id; "http" and "https" share the ipsec id, and unknown names
     * give null.
     */
    private fun protocolId(protocol: String?): Int? = when (protocol) {
        "wg" -> ServerTypeConstants.wireGuard()
        "http", "https", "ipsec" -> ServerTypeConstants.ipsec()
        "sws" -> ServerTypeConstants.sws()
        "tcp" -> ServerTypeConstants.tcp()
        "udp" -> ServerTypeConstants.udp()
        else -> null
    }

    /**
     * Inverse of protocolId, but the ipsec id always maps back to "ipsec", so "http" and "https"
     * come back as "ipsec".
     */
    private fun protocolName(id: Int?): String? = when (id) {
        ServerTypeConstants.wireGuard() -> "wg"
        ServerTypeConstants.ipsec() -> "ipsec"
        ServerTypeConstants.sws() -> "sws"
        ServerTypeConstants.tcp() -> "tcp"
        ServerTypeConstants.udp() -> "udp"
        else -> null
    }

    /**
     * Returns an empty list when location is null and null when the region config or its items are
     * null. Otherwise it drops missing and empty domains, e.g. domains "a", null and "" give
     * ["a"].
     */
    private suspend fun fetchDomains(protocol: String, location: Location2?): List<String>? {
        val items = configRepository.fetchRegionConfig(protocol, (location ?: return emptyList()).region)?.items
            ?: return null
        return items.map { it.domain ?: "" }.filter { it.isNotEmpty() }
    }

    /**
     * For ipsec, http and https, it retries unless the error is "NO_ERROR"; any other protocol
     * always retries.
     */
    private fun shouldRetry(error: String, protocol: String): Boolean {
        return when {
            protocol == "ipsec" || protocol == "http" || protocol == "https" ->
                (protocol == "ipsec" || protocol == "http" || protocol == "https") && error != "NO_ERROR"

            else -> true
        }
    }

    /**
     * Waits for the tunnel, then chooses the next step: stop if connected, retry sws up to
     * attemptLimit times, try another untried domain, or fall back to the next queued protocol.
     */
    private fun startConnectLoop() {
        connectionScope.launch {
            // Waits up to three seconds for the tunnel to come up before falling back
            monitorJob = launch {
                var remaining = 3
                // The post-decrement test runs the body at most three times (remaining 3, 2, 1),
                // so the wait lasts about three seconds.
                while (remaining-- > 0) {
                    when {
                        !isActive -> {
                            isConnecting = false
                            return@launch
                        }

                        isConnected || isCancelled -> {
                            isConnecting = false
                            // Cancels the monitor coroutine itself, so the join below returns at
                            // once.
                            cancel()
                            return@launch
                        }

                        else -> {
                            isConnecting = true
                            delay(1_000)
                        }
                    }
                }
            }

            // Joining first ensures the decision below sees the final isConnected, however the
            // monitor ended.
            monitorJob?.join()
            isConnecting = false

            when {
                isConnected && !isCancelled -> return@launch

                else -> {
                    when (currentProtocol) {
                        "sws" -> {
                            // Computed once per reset unless the wg fetch gives null or nothing;
                            // with 4 wg domains, sws is retried up to 4 times on currentDomain.
                            if (attemptLimit == 0) {
                                // Throws if connect never set a location.
                                val wgDomains = fetchDomains("wg", currentLocation!!)
                                setAttemptLimit(wgDomains?.size ?: 0)
                            }

                            when {
                                attemptCount < attemptLimit -> {
                                    attemptCount++
                                    dispatchConnect(
                                        currentProtocol,
                                        currentLocation?.region ?: "",
                                        currentDomain,
                                        userCredentials,
                                        false,
                                        shouldAutoReconnect
                                    )
                                }

                                // With retries used up, this gives up if no protocols remain or
                                // auto-reconnect is off.
                                protocolQueue.isEmpty() || !shouldAutoReconnect -> {
                                    notifyListeners()
                                    return@launch
                                }

                                else -> {
                                    // Removes sws from the queue and takes the first protocol
                                    // left.
                                    val nextProtocol = nextProtocol(currentProtocol)
                                    val nextDomains = nextProtocol?.let { fetchDomains(it, currentLocation!!) }

                                    // Stops the listeners and cancels the old dispatch before
                                    // launching the attempt on the next protocol.
                                    notifyListeners()
                                    when {
                                        nextProtocol != null && nextDomains.isNullOrEmpty().not() ->
                                            dispatchConnect(
                                                nextProtocol,
                                                currentLocation?.region ?: "",
                                                nextDomains!!.random(),
                                                userCredentials,
                                                true,
                                                shouldAutoReconnect
                                            )

                                        else -> notifyListeners()
                                    }
                                }
                            }
                        }

                        else -> {
                            // The domains not tried yet (the pool holds those tried); a null
                            // fetch leaves domains null.
                            val domains = fetchDomains(currentProtocol, currentLocation)?.minus(domainPool)
                            when {
                                // When every domain of the current protocol has been tried,
                                // fallback happens only if auto-reconnect is on.
                                domains.isNullOrEmpty() && shouldAutoReconnect && protocolQueue.isNotEmpty() -> {
                                    val protocol = nextProtocol(currentProtocol)
                                    when {
                                        // sws needs no domain fetch, so it reuses the domain given
                                        // to connect.
                                        protocol == "sws" -> dispatchConnect(
                                            protocol,
                                            currentLocation?.region ?: "",
                                            currentDomain,
                                            userCredentials,
                                            true,
                                            shouldAutoReconnect
                                        )

                                        // The queue ran out after removing the current protocol,
                                        // so the pool is cleared and listeners are stopped.
                                        protocol == null -> {
                                            clearLocationDomains()
                                            notifyListeners()
                                        }

                                        else -> {
                                            val nextDomains = fetchDomains(protocol, currentLocation!!)
                                            // The pool held domains of the old protocol, so it is
                                            // cleared before trying the new one.
                                            clearLocationDomains()
                                            when {
                                                nextDomains.isNullOrEmpty().not() ->
                                                    dispatchConnect(
                                                        protocol,
                                                        currentLocation?.region ?: "",
                                                        nextDomains!!.random(),
                                                        userCredentials,
                                                        true,
                                                        shouldAutoReconnect
                                                    )

                                                else -> notifyListeners()
                                            }
                                        }
                                    }
                                }

                                // Picks at random among the domains not tried yet.
                                domains.isNullOrEmpty().not() ->
                                    dispatchConnect(
                                        currentProtocol,
                                        currentLocation?.region ?: "",
                                        domains!!.random(),
                                        userCredentials,
                                        false,
                                        shouldAutoReconnect
                                    )

                                else -> notifyListeners()
                            }
                        }
                    }
                }
            }
        }
    }

    // Listener management
    suspend fun notifyListeners(preparing: Boolean = true) {
        // Cancelling and joining first keeps a pending tryConnect dispatch from running after
        // stop; with preparing false, only the cancel and the availability change happen.
        connectJob?.cancelAndJoin()
        setAvailable(false)
        if (preparing.not()) return
        listeners.forEach { it.stop() }
    }

    fun dispatchConnect(
        protocol: String,
        location: String,
        locationDomain: String,
        creds: Credential?,
        isAuto: Boolean = false,
        useWireGuard: Boolean
    ) {
        // isConnected is checked when the job runs, not when dispatchConnect is called.
        connectJob = connectionScope.launch {
            when {
                isConnected -> return@launch
                else -> {
                    setAvailable(true)
                    // tryConnect suspends, so listeners are called one after another, each call
                    // awaited in order.
                    listeners.forEach { it.tryConnect(protocol, location, locationDomain, creds, isAuto, useWireGuard) }
                }
            }
        }
    }

    /**
     * Only records the attempt's parameters. Calls are ignored while connected or connecting, or
     * while isAvailable is false, which it is at construction until reset or a dispatch sets it.
     */
    fun connect(
        protocol: String,
        autoReconnect: Boolean,
        location: Location2,
        locationDomain: String,
        credentials: Credential,
        listener: ConnectionListener
    ) {
        when {
            isConnected || isConnecting || !isAvailable -> return
            else -> {
                // Marking unavailable makes a second connect call a no-op until reset or a
                // dispatch sets availability again.
                setAvailable(false)
                currentProtocol = protocol
                shouldAutoReconnect = autoReconnect
                currentLocation = location
                currentDomain = locationDomain
                // The initial domain goes into the pool so the connect loop does not pick it
                // again.
                domainPool.add(currentDomain)
                userCredentials = credentials
                listeners.add(listener)
            }
        }
    }

    fun reset() {
        // Cancelling the monitor makes a running connect loop skip the rest of its wait.
        monitorJob?.cancel()
        isConnecting = false

        clearLocationDomains()
        protocolQueue = mutableSetOf(
            ServerTypeConstants.wireGuard(),
            ServerTypeConstants.udp(),
            ServerTypeConstants.tcp(),
            ServerTypeConstants.ipsec(),
            ServerTypeConstants.sws(),
        )

        attemptCount = 0
        attemptLimit = 0
        setAvailable(true)
        // Auto-reconnect stays off until the next connect call sets it.
        shouldAutoReconnect = false
    }

    /**
     * Mutates the queue: with the full queue and current "wg", it removes wg and returns "udp"; a
     * later call with "udp" returns "tcp".
     */
    private fun nextProtocol(current: String): String? {
        protocolQueue.remove(protocolId(current))
        return protocolName(protocolQueue.firstOrNull())
    }

    fun clearLocationDomains() {
        domainPool.clear()
    }

    fun setAvailable(available: Boolean) {
        isAvailable = available
    }

    private fun setAttemptLimit(limit: Int) {
        attemptLimit = limit
    }

    companion object
}
