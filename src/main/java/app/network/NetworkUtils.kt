package app.network

import android.Manifest
import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale
import android.content.pm.PackageManager
import android.os.Build
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.TrafficStats
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Tells whether the device has a network, and calls back when one becomes available. */
class NetworkUtils(private val context: Context) {
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    /** The ISO code (upper case) of the SIM's country; null without a SIM. */
    fun simCountryCode(): String? = telephony?.simCountryIso?.takeIf { it.isNotEmpty() }?.uppercase()

    /** The English name of the SIM's country; null without a SIM. */
    fun simCountryName(): String? = simCountryCode()?.let { Locale("", it).getDisplayCountry(Locale.ENGLISH) }

    fun isNetworkAvailable(): Boolean {
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun isOnline(): Boolean = isNetworkAvailable()

    /** Whether the app may post the VPN's notification (a permission from Android 13). */
    fun isPermissionGranted(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    /** The kind of the active network as analytics names it: "wifi", "cellular", "ethernet", "other" or "none". */
    fun networkType(): String {
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: return "none"
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }

    /** Runs [block] on a thread of its own. */
    fun runAsync(block: () -> Unit) = Thread(block).start()

    fun onNetworkAvailable(block: () -> Unit) {
        connectivity.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = block()
        })
    }

    /** AVAILABLE when a network comes up, CHANGE when its capabilities change, UNAVAILABLE when it is lost. */
    fun networkStatusFlow(): Flow<NetworkStatus> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(NetworkStatus.AVAILABLE)
            }

            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                trySend(NetworkStatus.CHANGE)
            }

            override fun onLost(network: Network) {
                trySend(NetworkStatus.UNAVAILABLE)
            }
        }
        connectivity.registerDefaultNetworkCallback(callback)
        awaitClose { connectivity.unregisterNetworkCallback(callback) }
    }

    /** The device's traffic totals when the VPN last connected, the start of the session's count. */
    var sessionStartBytes: Long = 0
        private set

    /**
     * Told when the debug panel's host pick has been applied (app.domain.DomainViewModel): the
     * REST clients made from then on (after the panel's restart) take the new hosts, so nothing
     * is left to do here.
     */
    fun reportDone() = Unit

    fun onConnected() {
        sessionStartBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()
    }
}
