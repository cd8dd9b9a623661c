/*
 * Implements BaseSubscriptionGateway in two ways. The two network loads go through api and the
 * inherited mapResponseWithContext. Flags and timestamps are kept in a SubscriptionStatusSource.
 * The subscription values and the slot load time are separate store properties, and each setter
 * writes the property that its matching getter reads.
 */
package app.repository

import api.response.ApiResultMapper
import app.billing.SubscriptionStatusSource
import basesubscription.BaseSubscriptionGateway
import subscription.model.SubscriptionApi

/**
 * Only loadBaseSubscription calls the api, and its response goes through mapResponseWithContext.
 * Every other member passes straight to the store.
 */
internal class ApiRepositoryImpl(
    private val api: SubscriptionApi,
    repositoryStore: SubscriptionStatusSource
) : ApiResultMapper(), BaseSubscriptionGateway {

    private val store = repositoryStore

    override suspend fun loadBaseSubscription(subscriptionId: String) = mapResponseWithContext(api.load(subscriptionId))

    override suspend fun updateBaseSubscription(isActive: Boolean) {
        store.setHasAnyActiveSubscription(isActive)
    }

    override suspend fun updateBaseSubscriptionFlags(isSubscribed: Boolean) {
        store.setHasAnyNonVpnActiveSubscription(isSubscribed)
    }

    override fun hasActiveSubscription() = store.hasAnyActiveSubscription

    /**
     * This reads the non-VPN flag that updateBaseSubscriptionFlags writes, not the one
     * updateBaseSubscription writes.
     */
    override fun observeSubscription() = store.hasAnyNonVpnActiveSubscription

    override fun observeLastSyncTime() = store.lastSubscriptionLoadTimeStamp

    override suspend fun recordSyncTime(time: Long) {
        store.setLastSubscriptionLoadTimeStamp(time)
    }

    /**
     * Like loadBaseSubscription, this calls the network, here through api.fetchSlots.
     */
    override suspend fun fetchSubscriptions(token: String) = mapResponseWithContext(api.fetchSlots(token))

    override fun lastUpdate() = store.lastSlotLoadTimeStamp

    override suspend fun setLastUpdate(time: Long) {
        store.setLastSlotLoadTimeStamp(time)
    }

    override suspend fun clear() {
        // How much is reset is decided by SubscriptionStatusSource.clear.
        store.clear()
    }
}
