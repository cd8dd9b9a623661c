/*
 * Fetches products from source 1 in the caller's coroutine and replaces the stored products with
 * them. The caller gets them back inside a ProductsResponse. On failure, the errors are dispatched
 * and also returned to the caller as an error result.
 */
package app.products3

import app.error.AutoConnectRequest
import errors.ErrorDispatcher
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import app.usecase.ProductsUseCase
import products.ProductGateway

/**
 * Use case : récupère et sauvegarde les produits
 */
class RefreshProductsUseCase(
    private val productsGateway: ProductGateway,
    private val errorDispatcher: ErrorDispatcher,
) : ProductsUseCase() {

    override suspend fun handle(request: AutoConnectRequest): AppResult<ProductsResponse> = refreshProducts(request)

    protected suspend fun refreshProducts(request: AutoConnectRequest): AppResult<ProductsResponse> {
        val result = productsGateway.getProductsFrom(1)

        return when (result) {
            is ErrorResult -> {
                // Dispatching and then returning the same errors both reports the failure and lets
                // the caller act on it.
                errorDispatcher.dispatch(result.errors)
                createError(result.errors)
            }
            is Success -> {
                val products = result.value
                // Replacement happens even for an empty list, and it finishes before the response
                // is built.
                productsGateway.replaceProducts(products)

                createResult(ProductsResponse(products = products))
            }
        }
    }
}
