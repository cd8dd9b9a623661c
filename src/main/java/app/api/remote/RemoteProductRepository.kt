package app.api.remote

import api.ApiResult
import api.ApiSuccess
import network.rest.BaseRestDispatcher
import product.model.Product
import product.repository.ProductRepository
import products.ProductsRequestData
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
    override suspend fun fetchProducts(request: ProductsRequestData): ApiResult<Array<Product>> {
        return dispatcher.executeRequest { api ->
            ApiSuccess((api as ProductApi).fetchProducts(request).data.map { it.toDomain() }.toTypedArray())
        }
    }
}
