/*
 * Turns each nullable protocol string into an id with ProtocolIds.parse and forwards it
 * downstream.
 */
package app.vpn.di

import app.protocol.ProtocolIds
import app.res.ResourceIds
import kotlinx.coroutines.flow.FlowCollector

class ParsedIntCollector(private val downstream: FlowCollector<Int>) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // A null value skips parsing, and ResourceIds.defaultProtocol is sent instead.
        val safeProtocol = if (`value` != null) ProtocolIds.parse(value) else ResourceIds.defaultProtocol
        downstream.emit(safeProtocol)
    }
}
