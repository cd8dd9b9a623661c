package app.data

import api.ApiError
import api.ApiResult
import api.ApiSuccess
import api.ErrorDetails
import app.deferred.mapFlowResult
import app.errormap.ErrorMapper
import app.query.ProductQuery
import app.remote.RemoteProductApi
import network.rest.BaseRestDispatcher

class DispatchingRemoteSource(private val mainDispatcher: BaseRestDispatcher) : RemoteProductApi {

    override suspend fun loadDetails(productId: String): ApiResult {
        return mainDispatcher.executeRequest {
            // Failures are mapped through ErrorMapper.toTicket before being returned.
            checkUsedTrial(productId).mapFlowResult {
               ErrorMapper.toTicket(it)
            }
        }
    }

    override suspend fun submitRequest(productId: String, query: ProductQuery): ApiResult {
        return mainDispatcher.executeRequest {
                try {
                    // A thrown exception becomes ApiError with code -1, not a propagated failure.
                    val response = purchaseSubscription(productId, query)
                    // Only a successful reply with code 204 counts as success
                    if (response.isSuccessful() && response.code() == 204) {
                        ApiSuccess(Unit)
                    } else {
                        // A successful reply with any other code, such as 200, is reported as an
                        // error carrying that code and the response text.
                        ApiError(response.code(), listOf(
                                ErrorDetails(
                                    response.text(),
                                    response.text(),
                                    response.code(),
                                    response.code()
                                )
                            ))
                    }
                } catch (e: Exception) {
                    ApiError(-1, listOf(
                           ErrorDetails(e.message, e.message, )
                        ))
                }
            }
    }

    override suspend fun loadSummary(productId: String): ApiResult {
        return mainDispatcher.executeRequest {
            // Same failure mapping as loadDetails.
            releaseSlot(productId).mapFlowResult {

                ErrorMapper.toTicket(it)
            }
        }
    }
}
