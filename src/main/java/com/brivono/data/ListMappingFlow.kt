/*
 * Wraps an upstream flow, casting each value to a nullable list and re-emitting it after
 * ListMapper mapping; nulls pass through, other types throw ClassCastException.
 */
package com.brivono.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import mapper.ListMapper

class ListMappingFlow(
    private val upstream: Flow<Any?>
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect { value ->
            val list = value as List<*>?
            val result = if (list != null) {
                ListMapper.map(list)
            } else null

            collector.emit(result)
        }
    }
}
