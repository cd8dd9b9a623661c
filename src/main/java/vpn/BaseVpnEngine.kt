/*
 * Abstract base for VPN engines that keeps the current connection status, a status listener, a
 * Context fetched lazily from Koin and a coroutine Job with its dispatcher context. Subclasses
 * must call startCoroutines before they use coroutineContext, and cancelCoroutines to stop that
 * work.
 */
package vpn

import android.content.Context
import android.util.Log
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import app.vpn3.VpnManager2 as VpnManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.servers.SealedConfig
import kotlin.coroutines.CoroutineContext

abstract class BaseVpnEngine : KoinComponent {

    protected val logTag: String = this.javaClass.simpleName
    /**
     * Ten seconds, in milliseconds, for subclasses to use.
     */
    protected val timeoutMillis: Long = 10000


    /**
     * Starts as DISCONNECTED, and only subclasses can change it.
     */
    var currentStatus: ConnectionState = ConnectionState.DISCONNECTED
        protected set

    // Context is resolved lazily from Koin on first access
    private val contextLazy: Lazy<Context> = inject()

    val context: Context
        get() = contextLazy.value

    private var job: Job? = null
    /**
     * Stays null until startCoroutines runs.
     */
    protected var coroutineContext: CoroutineContext? = null
        private set

    protected val status: ConnectionState
        get() = currentStatus


    protected var listener: VpnManager.StatusCallback? = null
        private set

    fun setStatusListener(listener: VpnManager.StatusCallback) {
        this.listener = listener
    }


    /**
     * Cancels the children first, then the parent Job. Any exception is logged and not rethrown.
     */
    protected fun cancelCoroutines() {
        try {
            job?.cancelChildren()
            job?.cancel()
        } catch (e: Exception) {
            Log.e(logTag, "cancelCoroutines", e)
        }
    }

    /**
     * Builds a new Job on every call and replaces the old reference. This base version does not
     * read config.
     */
    open suspend fun startCoroutines(config: SealedConfig) {
        job = Job()
        coroutineContext = Dispatchers.Default.plus(job!!)
    }

    /**
     * Does nothing if no listener has been set.
     */
    fun notifyListener(code: Int, newStatus: ConnectionState, step: String, failureReason: String) {
        listener?.onStatusChanged(code, newStatus, step, failureReason)
    }


    abstract fun onStatusChanged(vpnState: ConnectionState)
    abstract suspend fun connect()
    abstract fun disconnect()

    abstract fun isActive(): Boolean

}
