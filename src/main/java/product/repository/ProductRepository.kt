package product.repository

import api.ApiResult
import product.model.Product
import products.ProductsRequestData

/**
 * The product catalogue as the server sends it.
 */
interface ProductRepository {
    suspend fun fetchProducts(request: ProductsRequestData): ApiResult<Array<Product>>
}
