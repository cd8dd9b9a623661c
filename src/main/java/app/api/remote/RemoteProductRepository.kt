package app.api.remote

import app.deferred.mapFlowResult
import network.rest.BaseRestDispatcher
import product.model.Product
import product.repository.ProductRepository
import products.ProductsRequest
import products.toDomain

/**
 * [ProductRepository] that loads products through [ProductApi].
 */
class RemoteProductRepository(
    private val dispatcher: BaseRestDispatcher
) : ProductRepository {
    /**
     * Requests products through the dispatcher and maps each returned product to the domain model.
     */
    override suspend fun fetchProducts(request: ProductsRequest): Array<Product> {
        return dispatcher.executeRequest {
            fetchProducts(request)
                .mapFlowResult { products -> products.map { toDomain(it) }.toTypedArray() }
        }
    }
}
