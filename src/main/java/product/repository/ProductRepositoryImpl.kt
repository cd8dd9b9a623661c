package product.repository

import api.response.ApiResultMapper
import app.query.ProductQuery
import app.remote.RemoteProductApi
import app.result2.AppResult
import app.subscription2.SubscriptionGateway
import billing.LocalProductStore

/**
 * Delegates local state to the store and maps remote API responses.
 */
class ProductRepositoryImpl(
    private val repositoryApi: RemoteProductApi,
    private val repositoryStore: LocalProductStore
) : SubscriptionGateway, LocalProductStore by repositoryStore, ApiResultMapper() {

    /**
     * Remote calls only; their results are not written to the store here.
     */
    override suspend fun fetchSubscription(
        authorization: String,
        token: String,
        productId: String,
        appId: String,
        platform: String
    ): AppResult<Unit> {
        val q = ProductQuery(token, productId, appId, platform)
        val raw = repositoryApi.submitRequest(authorization, q)
        // Raw responses pass through the inherited mapper so callers always receive an AppResult.
        return mapResponseWithContext(raw)
    }

    override suspend fun getSubscriptionStatus(authorization: String): AppResult<Any?> {
        val d = repositoryApi.loadDetails(authorization)
        return mapResponseWithContext(d)
    }

    override suspend fun reportVerification(success: Boolean) = repositoryStore.setSecondTrial(success)

    override suspend fun releaseSlot(authorization: String): AppResult<Any?> {
        val d = repositoryApi.loadSummary(authorization)
        return mapResponseWithContext(d)
    }
}
