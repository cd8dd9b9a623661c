/*
 * Persists subscription state for the billing layer in a PreferenceStore under four fixed keys:
 * two Boolean flags and two Long timestamps. Each setter is a suspending write of one value. Each
 * getter wraps a fresh read flow from the store and maps missing values to defaults. A missing
 * flag reads as false and a missing timestamp reads as 0L. The two private Flow classes do the
 * Boolean mapping by wrapping the downstream collector.
 */
package app.subscription

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map
import app.preferences.PreferenceStore
import app.billing.SubscriptionStatusSource

class SubscriptionStore (private val preferenceStore: PreferenceStore) : SubscriptionStatusSource {

    companion object {
        private const val hasAnyActiveSubscriptionKey = "hasAnyActiveSubscriptionKey"
        private const val hasAnyNonVpnActiveSubscriptionKey = "hasAnyNonVpnActiveSubscriptionKey"
        private const val hasLastSubscriptionLoadTimeStamp = "hasLastSubscriptionLoadTimeStamp"
        private const val hasLastSlotLoadTimeStamp = "hasLastSlotLoadTimeStamp"
    }

    /**
     * A new wrapper flow over a new store read is built on every property access; collecting it
     * emits the stored flag, with null becoming false.
     */
    override val hasAnyActiveSubscription: Flow<Boolean>
        get() = ActiveSubscriptionFlow(preferenceStore.getBoolean(hasAnyActiveSubscriptionKey))

    override suspend fun setHasAnyActiveSubscription(value: Boolean) {
        preferenceStore.putValue(hasAnyActiveSubscriptionKey, value)
    }

    override val hasAnyNonVpnActiveSubscription: Flow<Boolean>
        get() = NonVpnSubscriptionFlow(preferenceStore.getBoolean(hasAnyNonVpnActiveSubscriptionKey))

    override suspend fun setHasAnyNonVpnActiveSubscription(value: Boolean) {
        preferenceStore.putValue(hasAnyNonVpnActiveSubscriptionKey, value)
    }

    /**
     * A timestamp that was never written emits 0L, so a caller comparing against the current time
     * sees it as arbitrarily old.
     */
    override val lastSubscriptionLoadTimeStamp: Flow<Long>
        get() = preferenceStore.getLong(hasLastSubscriptionLoadTimeStamp).map { it ?: 0L }

    override suspend fun setLastSubscriptionLoadTimeStamp(value: Long) {
        preferenceStore.putValue(hasLastSubscriptionLoadTimeStamp, value)
    }

    override val lastSlotLoadTimeStamp: Flow<Long>
        get() = preferenceStore.getLong(hasLastSlotLoadTimeStamp).map { it ?: 0L }

    override suspend fun setLastSlotLoadTimeStamp(value: Long) {
        preferenceStore.putValue(hasLastSlotLoadTimeStamp, value)
    }

    /**
     * This delegates to the store's own clear; it does not remove the four keys one by one.
     */
    override suspend fun clear() {
        preferenceStore.clear()
    }

    /**
     * Adapts an untyped preference flow to Flow<Boolean> by handing each upstream value to the
     * inner collector before it reaches the caller.
     */
    private class NonVpnSubscriptionFlow(private val flow: Flow<Any?>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            flow.collect(NonVpnSubscriptionCollector(collector))
        }

        private class NonVpnSubscriptionCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Any?> {
            override suspend fun emit(value: Any?) {
                // A null value becomes false; a stored value that is not a Boolean makes the cast
                // throw ClassCastException inside the collecting coroutine.
                collector.emit((value as Boolean?) ?: false)
            }
        }
    }

    /**
     * Same mapping as the non-VPN wrapper, used for the any-active-subscription flag.
     */
    private class ActiveSubscriptionFlow(private val flow: Flow<Any?>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            flow.collect(ActiveSubscriptionCollector(collector))
        }

        private class ActiveSubscriptionCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Any?> {
            override suspend fun emit(value: Any?) {
                collector.emit((value as Boolean?) ?: false)
            }
        }
    }
}
