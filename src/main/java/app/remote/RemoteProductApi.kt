package app.remote

import api.ApiResult
import app.query.ProductQuery

/**
 * The subscription service's calls; each takes the account's Authorization header value.
 */
interface RemoteProductApi {
    /** The used-trial check. */
    suspend fun loadDetails(productId: String): ApiResult<Any?>

    /** Registers a store purchase. */
    suspend fun submitRequest(productId: String, query: ProductQuery): ApiResult<Unit>

    /** Releases the account's device slots. */
    suspend fun loadSummary(productId: String): ApiResult<Any?>
}
