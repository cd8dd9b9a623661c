/*
 * Persists breach-alert state in two key-value stores: the two flags go to the global store, while
 * the subscription, slot and holder start destination go to the per-instance store. Each reader
 * exposes one key as a Flow that maps the stored raw value. Slot and subscription values are
 * written as JSON strings and parsed back on read.
 */
package app.quanetro

import app.json.fromJson
import app.json.toJson
import app.purchase.PurchaseType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import app.preferences.PreferenceStore
import datasource.BreachAlertStorage
import subscription.Slot
import subscription.SubscriptionV3

class QuaneTroPreferences(
    private val preferenceStore: PreferenceStore,
    private val global: PreferenceStore,
) : BreachAlertStorage {
    override suspend fun setQuaneTroInformed(value: Boolean) {
        global.putValue(BREACH_ALERT_INFORMED, value)
    }

    /**
     * A missing key emits false rather than null, so a fresh install reads as not yet informed.
     */
    override fun getQuaneTroInformed(): Flow<Boolean> {
        return global.getBoolean(BREACH_ALERT_INFORMED)
            .map { it ?: false }
    }

    override fun getTabProductClicked(): Flow<Boolean> {
        return global.getBoolean(TAB_PRODUCT_CLICKED)
            .map { it ?: false }
    }

    override suspend fun setTabProductClicked(value: Boolean) {
        global.putValue(TAB_PRODUCT_CLICKED, value)
    }

    override suspend fun setQuaneTroHolderStartDestination(purchaseType: PurchaseType) {
        // Stored by enum name, so renaming a PurchaseType constant would orphan previously saved
        // values.
        preferenceStore.putValue(BREACH_ALERT_HOLDER_START_DESTINATION, purchaseType.name)
    }

    override fun getSubscriptionSlot(): Flow<Slot?> {
        // Emits null when no slot has been saved; otherwise each emitted string is parsed back
        // into a Slot.
        return preferenceStore.getString(SUBSCRIPTION_SLOT)
            .map { it?.fromJson(Slot::class.java) }
    }

    override suspend fun setSubscriptionSlot(slot: Slot) {
        preferenceStore.putValue(SUBSCRIPTION_SLOT, slot.toJson())
    }

    /**
     * Only the per-instance store is cleared; the two flags in the global store keep their values.
     */
    override suspend fun clear() {
        preferenceStore.clear()
    }

    override fun getSubscription(): Flow<SubscriptionV3?> {
        return preferenceStore.getString(SUBSCRIPTION)
            .map { it?.fromJson(SubscriptionV3::class.java) }
    }

    override suspend fun setSubscription(subscription: SubscriptionV3) {
        preferenceStore.putValue(SUBSCRIPTION, subscription.toJson())
    }

    private companion object {
        const val BREACH_ALERT_INFORMED = "quaneTroInformed"
        const val TAB_PRODUCT_CLICKED = "tabProductClicked"
        const val SUBSCRIPTION_SLOT = "subscription slot"
        const val SUBSCRIPTION = "subscription"
        const val BREACH_ALERT_HOLDER_START_DESTINATION = "quaneTroHolderStartDestination"
    }
}
