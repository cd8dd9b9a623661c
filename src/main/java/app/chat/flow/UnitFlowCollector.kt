package app.chat.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes every value of the upstream flow on to the downstream collector.
internal class UnitFlowCollector(private val upstream: Flow<Unit>) : Flow<Unit> {

    /**
     * Each collect call collects upstream afresh; no value is cached or shared.
     */
    override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect { value -> collector.emit(value) }
    }

}
