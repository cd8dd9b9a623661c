package product.repository

import api.ApiResult
import api.response.ApiResultMapper
import datasource.LocalProductStore
import datasource.RemoteProductApi
import app.subscription2.SubscriptionGateway
import query.ProductQuery
import subscription.Slot
import subscription.SubscriptionV3

/**
 * Delegates local state to the store and maps remote API responses.
 */
class ProductRepositoryImpl(
    private val repositoryApi: RemoteProductApi,
    private val repositoryStore: LocalProductStore
) : SubscriptionGateway, ApiResultMapper() {

    /**
     * Each getter reads the store on every access; nothing is cached in this class.
     */
    override val state get() = repositoryStore.state
    override val errors get() = repositoryStore.errors
    override val premiumAccess get() = repositoryStore.premiumAccess
    override val loading get() = repositoryStore.loading
    override val ready get() = repositoryStore.ready
    override val offline get() = repositoryStore.offline
    override val premium get() = repositoryStore.premium
    override val slots get() = repositoryStore.slots
    override val subscriptions get() = repositoryStore.subscriptions
    override val products get() = repositoryStore.products
    override val cacheUpdates get() = repositoryStore.cacheUpdates
    override val syncStatus get() = repositoryStore.syncStatus
    override val purchaseEvents get() = repositoryStore.purchaseEvents
    /**
     * Lifecycle, sync and flag setters go straight to the local store with no remote call.
     */
    override suspend fun initialize() = repositoryStore.initialize()
    override suspend fun syncPurchases() = repositoryStore.syncPurchases()
    override suspend fun refreshSubscriptions(force: Boolean) =
        repositoryStore.refreshSubscriptions(force)

    override suspend fun fetchSlots() = repositoryStore.fetchSlots()
    override suspend fun setLoading(l: Boolean) = repositoryStore.setLoading(l)
    override suspend fun setReady(r: Boolean) = repositoryStore.setReady(r)
    override suspend fun setOffline(o: Boolean) = repositoryStore.setOffline(o)
    override suspend fun setPremium(p: Boolean) = repositoryStore.setPremium(p)
    override suspend fun setSyncing(s: Boolean) = repositoryStore.setSyncing(s)
    override suspend fun updateCache(force: Boolean) = repositoryStore.updateCache(force)

    /**
     * Remote lookup only; the result is not written to the store here.
     */
    override suspend fun queryProducts(
        appname: String,
        item: String,
        type: String,
        period: String,
        discount: String
    ): ApiResult {
        // Arguments are positional in the order item, type, period, discount; appname travels
        // separately to the API.
        val q = ProductQuery(item, type, period, discount)
        val raw = repositoryApi.fetchProduct(appname, q)
        // Raw responses pass through the inherited mapper so callers always receive an ApiResult.
        return mapResponseWithContext(raw)
    }

    override suspend fun fetchByItem(item: String): ApiResult {
        val d = repositoryApi.fetchByItem(item)
        return mapResponseWithContext(d)
    }

    override suspend fun fetchByName(appname: String): ApiResult {
        val d = repositoryApi.fetchByName(appname)
        return mapResponseWithContext(d)
    }

    /**
     * Saves and deletions reach only the local store, never the remote API.
     */
    override suspend fun saveSubscription(s: SubscriptionV3) = repositoryStore.saveSubscription(s)
    override suspend fun saveSlot(s: Slot) = repositoryStore.saveSlot(s)
    override suspend fun removeSubscription(id: Long) = repositoryStore.removeSubscription(id)
    override suspend fun deleteSlot(id: Long) = repositoryStore.deleteSlot(id)
}
