package app.vpn.di

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps a source flow and applies ProtocolIds.parse() on each emitted value;
 * a missing value maps to ResourceIds.defaultProtocol.
 */
class ParsedIntFlow(private val source: Flow<String?>) : Flow<Int> {
    /**
     * Each collector gets its own ParsedIntCollector, and values keep the source order.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(ParsedIntCollector(collector))
    }
}
