package app.vpn.di

import app.protocol.ProtocolIds
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each protocol name to its id via ProtocolIds.idOf(); a missing name is
 * first saved as "automatic" and then mapped as "automatic".
 */
class TransformingCollector(
    private val downstream: FlowCollector<Int>,
    private val outer: app.vpn.di.VpnViewModel,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // A null name persists "automatic" before the id is emitted, so the stored protocol is
        // rewritten on every null.
        val safeProtocol = if (value != null) ProtocolIds.idOf(value) else outer.connectionManager.saveProtocol("automatic").let { ProtocolIds.idOf("automatic") }
        downstream.emit(safeProtocol)
    }
}
