/*
 * Implements RemoteProductApi by running each call through the dispatcher's executeRequest and
 * casting the supplied api to SubscriptionApi. loadDetails and loadSummary wrap the returned data
 * in ApiSuccess. submitRequest inspects the raw response itself and turns non-204 replies or
 * thrown exceptions into ApiError.
 */
package app.data

import api.ApiError
import api.ApiResult
import api.ApiSuccess
import api.ErrorDetails
import app.query.ProductQuery
import app.remote.RemoteProductApi
import app.subscription3.SubscriptionApi
import network.rest.BaseRestDispatcher

class DispatchingRemoteSource(private val mainDispatcher: BaseRestDispatcher) : RemoteProductApi {

    override suspend fun loadDetails(productId: String): ApiResult<Any?> {
        return mainDispatcher.executeRequest { api ->
            // Failures come back as the dispatcher's ApiError.
            ApiSuccess((api as SubscriptionApi).checkUsedTrial(productId).data)
        }
    }

    override suspend fun submitRequest(productId: String, query: ProductQuery): ApiResult<Unit> {
        return mainDispatcher.executeRequest { api ->
                try {
                    val response = (api as SubscriptionApi).purchaseSubscription(productId, query)
                    // Only a successful reply with code 204 counts as success
                    if (response.isSuccessful && response.code() == 204) {
                        ApiSuccess(Unit)
                    } else {
                        // A 200 reply with a body also lands here. Error body text is preferred
                        // over the status message, and the HTTP code fills the top-level code and
                        // both numeric ErrorDetails fields.
                        ApiError(response.code(), listOf(
                                ErrorDetails(
                                    null,
                                    response.errorBody()?.string() ?: response.message(),
                                    response.code(),
                                    response.code()
                                )
                            ))
                    }
                } catch (e: Exception) {
                    // Anything thrown in the try block, including a failed cast to
                    // SubscriptionApi, is caught here and reported with code -1 and the exception
                    // message.
                    ApiError(-1, listOf(
                           ErrorDetails(null, e.message)
                        ))
                }
            }
    }

    override suspend fun loadSummary(productId: String): ApiResult<Any?> {
        return mainDispatcher.executeRequest { api ->
            ApiSuccess((api as SubscriptionApi).releaseSlot(productId).data)
        }
    }
}
