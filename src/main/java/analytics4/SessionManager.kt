/*
 * Tracks an analytics session: start records the sync time, subscribes to VPN connection state,
 * makes a random session id, launches the idle check and raises a persisted session counter. stop
 * unsubscribes and clears isStarted, and each of the two does nothing if already in that state.
 * The idle check reads the listener's latest state and lastSyncMillis to decide when to call stop.
 */
package analytics4

import app.clock.TimeFormatter
import listener.StateChangeListener
import kinesis.KinesisGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import unnamed.ConnectionState
import app.manager.VpnManager
import java.util.UUID

abstract class SessionManager : KoinComponent {

    /**
     * At most one coroutine of this scope runs at a time on Default; the count increment in
     * start is additionally guarded by countLock across its suspension points.
     */
    private val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))
    private val countLock = Mutex()
    private val vpnManager: VpnManager by inject()
    private val syncRepo: KinesisGateway by inject()
    private val timeSource: TimeFormatter by inject()

    private var uuid: String? = null
    var lastSyncMillis: Long? = null
        private set
    var isStarted = false
        private set

    private var state = ConnectionState.DISCONNECTED
    /**
     * Only records the newest state for the idle check; step and failureReason are ignored.
     */
    private val stateListener = object : StateChangeListener {
        override fun onStateChanged(
            state: ConnectionState,
            step: String,
            failureReason: String
        ) {
            this@SessionManager.state = state
        }
    }

    private var job: Job? = null

    /**
     * Empty until the first start; stop keeps the id, and each later start replaces it.
     */
    val sessionId: String
        get() = uuid ?: ""

    private fun refreshSessionId() {
        uuid = UUID.randomUUID().toString()
    }

    // Stops the session once the last sync is over 15 minutes old while not connected.
    private fun startIdleCheck() {
        job = scope.launch(Dispatchers.IO) {
            // Exits at once when no sync time is known, and after stop on the next five-second
            // tick.
            while (isStarted && lastSyncMillis != null) {
                delay(5000)
                if (System.currentTimeMillis() - lastSyncMillis!! > 900_000 && 
                    (state == ConnectionState.DISCONNECTED || state == ConnectionState.UNKNOWN)) {
                    stop()
                    job?.cancel()
                }
            }
        }
    }

    open fun stop() {
        if (isStarted) {
            vpnManager.removeListener(stateListener)
            isStarted = false
        }
    }

    fun updateLastSyncMillis(epoch: Long?) {
        if (epoch != null) {
            // A null stored value counts as 0; after that the value only moves forward, e.g.
            // stored 1200 ignores 900 but takes 1200 or 1500.
            if ((lastSyncMillis ?: 0L) > epoch) {
                return
            }
            lastSyncMillis = epoch
        }
    }

    open fun start() {
        if (!isStarted) {
            isStarted = true
            // Runs before startIdleCheck because its loop needs lastSyncMillis to be non-null.
            updateLastSyncMillis(timeSource.getStartTime())
            vpnManager.addListener(stateListener)
            refreshSessionId()
            startIdleCheck()

            scope.launch {
                countLock.withLock {
                    // Suspends until the stored counter emits a non-null value, then writes it
                    // plus one, e.g. 4 becomes 5; the lock stops overlapping increments from
                    // reading the same value.
                    val count = syncRepo.observeSessionNumber().filterNotNull().first()
                    syncRepo.saveSessionNumber(count + 1)
                }
            }
        }
    }

    companion object
}
