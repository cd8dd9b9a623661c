/*
 * Stores the cooldown expiry as a Long preference and exposes it as a flow in which a missing
 * value reads as zero.
 */
package app.cooldown

import app.preferences.PreferenceStore
import cooldown.CooldownRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 *
 * This class persists the cooldown expiration time.
 *
 */
class CooldownStore(private val preferenceStore: PreferenceStore) : CooldownRepository {

    private val expireTimeKey = "cooldownExpireTime"

    /**
     * Each collection of the returned flow collects the preference flow through a wrapping
     * collector, so the declared Long? type never actually carries null.
     */
    override fun observeExpireTime(): Flow<Long?> {
        val flow = preferenceStore.getLong(expireTimeKey)
        return CooldownExpireTimeFlow(flow)
    }

    override suspend fun saveExpireTime(expireTime: Long) {
        preferenceStore.putValue(expireTimeKey, expireTime)
    }

    /**
     * Intermediate flow that passes through expire times but converts `null` values to `0`.
     */
    private class CooldownExpireTimeFlow(
        private val flow: Flow<Long?>
    ) : Flow<Long?> {

        override suspend fun collect(collector: FlowCollector<Long?>) {
            flow.collect(CooldownFlowCollector(collector))
        }

        private class CooldownFlowCollector(
            private val collector: FlowCollector<Long?>
        ) : FlowCollector<Long?> {

            /**
             * For example, an unset key that emits null reaches the collector as 0L, while 5000
             * passes through unchanged.
             */
            override suspend fun emit(value: Long?) {
                collector.emit(value ?: 0L)
            }
        }
    }
}
