/*
 * Fetches products from sources 3 and 4 at the same time on the IO dispatcher. Each non-empty list
 * is saved: source 3 goes to the main store and source 4 to the backup store. Failures go to the
 * error dispatcher. The caller waits for both fetches, then gets a result wrapping a new
 * AuthFailure.
 */
package app.products3

import app.error.AuthFailure
import app.error.AutoConnectRequest
import errors.ErrorDispatcher
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import app.usecase.BaseResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import products.ProductGateway

/**
 * Use case : charge et sauvegarde les produits de deux sources
 */
class LoadProductsUseCase(
    private val productGateway: ProductGateway,
    private val errorDispatcher: ErrorDispatcher,
) : BaseResponse() {

    override suspend fun handle(request: AutoConnectRequest): AppResult<AuthFailure> = loadProducts(request)

    protected suspend fun loadProducts(request: AutoConnectRequest): AppResult<AuthFailure> {

        // This scope is not a child of the caller's scope, so cancelling the caller does not
        // cancel these fetches. The join call suspends until both child launches finish.
        CoroutineScope(Dispatchers.IO).launch {
            launch {
                when (val productsResult = productGateway.getProductsFrom(3)) {
                    is Success -> {
                        // A successful but empty list leads to no save call.
                        if (productsResult.value.isNotEmpty()) {
                            productGateway.saveProducts(productsResult.value)
                        }
                    }
                    is ErrorResult -> errorDispatcher.dispatch(productsResult.errors)
                }
            }

            launch {
                when (val backupProductsResult = productGateway.getProductsFrom(4)) {
                    is Success -> {
                        if (backupProductsResult.value.isNotEmpty()) {
                            productGateway.saveProductsBackup(backupProductsResult.value)
                        }
                    }
                    is ErrorResult -> errorDispatcher.dispatch(backupProductsResult.errors)
                }
            }
        }.join()

        // This result is returned whatever either fetch produced, so callers learn of failures
        // only through errorDispatcher.
        return createResult(AuthFailure())
    }
}
