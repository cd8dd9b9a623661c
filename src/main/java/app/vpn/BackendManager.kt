/*
 * Builds a WireGuard backend and hands it to a TunnelManager. The constructor prepares a
 * notification "Disconnect" action that broadcasts to DisconnectBroadcastReceiver and a user-agent
 * string, then calls initialize. A coroutine on the IO dispatcher creates the settings object,
 * root shell, tools installer and tunnel manager, and picks a backend through createBackend. It
 * then passes that backend to the manager, completes the deferred and starts the manager. The
 * kernel-based WgQuickBackend is tried first unless the settings disable it; otherwise, or if it
 * fails, GoBackend is used.
 */
package app.vpn

import actions.VpnActions
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.alrelin.veepnnew.DisconnectBroadcastReceiver
import com.alrelin.veepnnew.vpncore.wireguard.TunnelManager
import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.WgQuickBackend
import com.wireguard.android.util.RootShell
import com.wireguard.android.util.ToolsInstaller
import app.config.isProduction
import keyed.CancelFlowNavigator
import keyed.KeyedStore
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import notifier.VpnNotifierHolder
import java.util.Locale
import kotlin.reflect.KClass

class BackendManager(
    private val context: Context,
    private val activityVpnConnect: KClass<*>,
) {
    /**
     * Null until the coroutine in initialize assigns it, so a caller reading it right after
     * construction can still see null.
     */
    var tunnelManager: TunnelManager? = null
        private set
    private var backend: Backend? = null // Backend is going to be either GoBackend or WgQuickBackend
    /**
     * These lateinit fields are assigned inside initialize's coroutine before createBackend runs
     * in that same coroutine, so createBackend always sees them set.
     */
    private lateinit var rootShell: RootShell
    private lateinit var toolsInstaller: ToolsInstaller
    private lateinit var userKnobs: CancelFlowNavigator
    /**
     * Completed once with the chosen backend; if createBackend throws, it is never completed.
     */
    private val job = CompletableDeferred<Backend>()
    private val disconnectAction: NotificationCompat.Action
    /**
     * SupervisorJob keeps one failing child, such as the multipleTunnels collector, from
     * cancelling the other coroutines in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val userAgent: String

    init {
        val disconnectIntent = Intent(context, DisconnectBroadcastReceiver::class.java).apply {
            action = VpnActions.disconnectAction()
        }
        // From Android 12 (API S) on, a PendingIntent must declare its mutability; older versions
        // get no flag.
        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        val disconnectPendingIntent =
            PendingIntent.getBroadcast(context, 0, disconnectIntent, flags)

        disconnectAction =
            NotificationCompat.Action(0, "Disconnect", disconnectPendingIntent)

        userAgent = String.format(
            Locale.ENGLISH,
            "WireGuard/%s (Android %d; %s; %s; %s %s; %s)",
            "1",
            Build.VERSION.SDK_INT,
            if (Build.SUPPORTED_ABIS.isNotEmpty()) Build.SUPPORTED_ABIS[0] else "unknown ABI",
            Build.BOARD,
            Build.MANUFACTURER,
            Build.MODEL,
            Build.FINGERPRINT,
        )

        initialize()

        // The notifier is registered only when isProduction("amazonStore") returns false.
        if (!isProduction("amazonStore")) {
            registerVpnNotifier()
        }
    }

    // Функция для выбора Backend (WgQuickBackend или GoBackend)
    private suspend fun createBackend(): Backend {
        var backend: Backend? = null
        // Only the current value of the setting is read, once; later changes do not switch
        // backends.
        if (!userKnobs.disableKernelModule.first()) {
            try {
                // Without root this throws, and the catch below leaves backend null so GoBackend
                // is used.
                rootShell.start()
                val wgQuickBackend =
                    WgQuickBackend(context.applicationContext, rootShell, toolsInstaller)
                wgQuickBackend.setMultipleTunnels(userKnobs.multipleTunnels.first())
                backend = wgQuickBackend
                // Keeps the backend's multiple-tunnels setting in step with later changes; the
                // collector lives as long as scope.
                userKnobs.multipleTunnels.onEach { wgQuickBackend.setMultipleTunnels(it) }
                    .launchIn(scope)
            } catch (ignored: Exception) {
                // Falls back to GoBackend below
            }
        }
        if (backend == null) {
            var goBackend: GoBackend? = null
            try {
                goBackend = GoBackend(
                    context.applicationContext,
                    activityVpnConnect.java,
                    disconnectAction,
                )
            } catch (e: Exception) {
                // A failure here leaves goBackend null, so the non-null assertion at the return
                // throws, and initialize catches and prints that.
                e.printStackTrace()
            }
            GoBackend.setAlwaysOnCallback { }
            backend = goBackend
        }
        return backend!!
    }

    fun registerVpnNotifier() {
        VpnNotifierHolder.register(context.applicationContext as Application, activityVpnConnect, disconnectAction)
    }

    // Инициализация BackendManager
    fun initialize() {
        // Runs on IO even though the scope defaults to Main.immediate, so construction returns
        // before any of these objects exist.
        scope.launch(Dispatchers.IO) {
            userKnobs = CancelFlowNavigator(context)
            rootShell = RootShell(context.applicationContext)
            toolsInstaller = ToolsInstaller(context.applicationContext, rootShell)
            tunnelManager = TunnelManager(
                KeyedStore(context.applicationContext),
                context.applicationContext,
                userKnobs,
            )
            try {
                backend = createBackend()
                tunnelManager?.setBackend(backend!!)
                job.complete(backend!!)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // Outside the try, so start is called even when backend creation failed.
            tunnelManager?.start()
        }
    }
}
