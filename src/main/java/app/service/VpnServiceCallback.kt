package app.service

/** A screen that holds the VPN service bound while it connects; it is told nothing back yet. */
interface VpnServiceCallback

/** The callbacks that hold the VPN service bound: bound from a connect tap until the session ends. */
object VpnServiceConnector {
    private val bound = mutableSetOf<VpnServiceCallback>()

    @Synchronized
    fun bind(callback: VpnServiceCallback) = bound.add(callback)

    @Synchronized
    fun unbind(callback: VpnServiceCallback) = bound.remove(callback)

    @Synchronized
    fun isBound() = bound.isNotEmpty()
}

fun serviceConnector() = VpnServiceConnector
