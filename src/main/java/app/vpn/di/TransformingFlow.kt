package app.vpn.di

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Emits the protocol id for each protocol name of the source flow. */
class TransformingFlow(private val source: Flow<String?>, private val viewModel: app.vpn.di.VpnViewModel) : Flow<Int> {
    /**
     * Each collect starts a new collection of the source, with its own collector.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(TransformingCollector(collector, viewModel))
    }
}
