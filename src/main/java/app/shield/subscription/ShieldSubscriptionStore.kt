/*
 * Persists shield subscription data in a PreferenceStore and exposes each entry as a Flow. Setters
 * write under private string keys, storing Slot and SubscriptionV3 as JSON text and numbers
 * directly, and the observe methods read the same keys back. Three small Flow wrappers adapt the
 * raw preference streams: two decode JSON strings into objects and pass null through, and one
 * replaces a null loaded count with 0.
 */
package app.shield.subscription

import app.json.fromJson
import app.json.toJson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.preferences.PreferenceStore
import repository.ShieldSubscriptionRepository
import subscription.Slot
import subscription.SubscriptionV3

class ShieldSubscriptionStore(

    private val preferenceStore: PreferenceStore
) : ShieldSubscriptionRepository {

    /**
     * Decodes each string the upstream emits into a Slot as it arrives; a null string is emitted
     * as null rather than being decoded.
     */
    private class SubscriptionSlotFlow(
        private val upstream: Flow<String?>
    ) : Flow<Slot?> {

        override suspend fun collect(collector: FlowCollector<Slot?>) {
            // Each call to collect starts a fresh collection of the upstream, so every subscriber
            // gets its own decoding collector.
            upstream.collect(SubscriptionSlotCollector(downstream = collector as FlowCollector<Slot?>))
        }

        private class SubscriptionSlotCollector(
            private val downstream: FlowCollector<Slot?>
        ) : FlowCollector<String?> {

            override suspend fun emit(value: String?) {
                downstream.emit(value = value?.fromJson(Slot::class.java))
            }

        }

    }

    /**
     * Follows the same pattern as SubscriptionSlotFlow but decodes into SubscriptionV3.
     */
    private class ShieldSubscriptionFlow(
        private val upstream: Flow<String?>
    ) : Flow<SubscriptionV3?> {

        override suspend fun collect(collector: FlowCollector<SubscriptionV3?>) {
            upstream.collect(ShieldSubscriptionCollector(downstream = collector as FlowCollector<SubscriptionV3?>))
        }

        private class ShieldSubscriptionCollector(
            private val downstream: FlowCollector<SubscriptionV3?>
        ) : FlowCollector<String?> {

            override suspend fun emit(value: String?) {
                downstream.emit(value = value?.fromJson(SubscriptionV3::class.java))
            }

        }

    }

    /**
     * Turns the nullable stored count into a non-null Int, which lets observeShieldLoaded return
     * Flow<Int>.
     */
    private class ShieldLoadedFlow(
        private val upstream: Flow<Int?>
    ) : Flow<Int> {

        override suspend fun collect(collector: FlowCollector<Int>) {
            upstream.collect(ShieldLoadedCollector(downstream = collector as FlowCollector<Int?>))
        }

        private class ShieldLoadedCollector(
            private val downstream: FlowCollector<Int?>
        ) : FlowCollector<Int?> {

            override suspend fun emit(value: Int?) {
                // A null from getInt is emitted as 0, while a stored 3 is emitted as 3, so the
                // collector never receives null.
                downstream.emit(value = value ?: 0)
            }

        }

    }

    override suspend fun setSubscriptionSlot(slot: Slot) {
        // Stored as JSON text so that observeSubscriptionSlot can decode it with fromJson back
        // into a Slot.
        preferenceStore.putValue(key = key_subscription_slot, value = slot.toJson())
    }

    override suspend fun setShieldSubscriptionLoaded(loaded: Int) {
        preferenceStore.putValue(key = key_shield_subscription_loaded, value = loaded)
    }

    override suspend fun setShieldSubscription(subscription: SubscriptionV3) {
        preferenceStore.putValue(key = key_shield_subscription, value = subscription.toJson())
    }

    override suspend fun setShieldLicenceTime(time: Long) {
        preferenceStore.putValue(key = key_shield_licence_time, value = time)
    }

    override suspend fun setProductCode(code: Long) {
        preferenceStore.putValue(key = key_product_code, value = code)
    }

    override suspend fun clear() {
        // Delegates wholly to PreferenceStore.clear; no key is removed one by one here.
        preferenceStore.clear()
    }

    override fun observeSubscriptionSlot(): Flow<Slot?> {
        return SubscriptionSlotFlow(upstream = preferenceStore.getString(key = key_subscription_slot))
    }

    override fun observeShieldSubscription(): Flow<SubscriptionV3?> {
        return ShieldSubscriptionFlow(upstream = preferenceStore.getString(key = key_shield_subscription))
    }

    override fun observeShieldLoaded(): Flow<Int> {
        return ShieldLoadedFlow(upstream = preferenceStore.getInt(key = key_shield_subscription_loaded))
    }

    /**
     * Long values have no wrapper, so a nullable Long reaches the collector exactly as the store
     * emits it.
     */
    override fun observeShieldLicenceTime(): Flow<Long?> {
        return preferenceStore.getLong(key = key_shield_licence_time)
    }

    override fun observeShieldLicenceUpdateTime(): Flow<Long?> {
        return preferenceStore.getLong(key = key_shield_licence_update_time)
    }

    override fun observeProductCode(): Flow<Long?> {
        return preferenceStore.getLong(key = key_product_code)
    }

    /**
     * Preference key names; a setter and its observer must use the same constant, or the observer
     * never sees the value that was written.
     */
    private companion object {

        const val key_subscription_slot = "field subscription slot"

        const val key_shield_subscription_loaded = "field shield subscription loaded"

        const val key_shield_subscription = "field shield subscription"

        const val key_shield_licence_time = "field shield licence time"

        const val key_shield_licence_update_time = "field shield licence update time"

        const val key_product_code = "field product code"

    }

}
