/*
 * Serves ProductGateway from two sources. Product fetches go to the API repository with the
 * capacity id as type and a fixed "android" platform, and the inherited mapper wraps the response
 * into an AppResult. Every other call reads or writes the preferences store. The main list is
 * written with updateItems and read with getItemsFlow. The backup is written with refreshItems and
 * read with getStatusFlow, which getProductIds also reads.
 */
package tunnel.repository

import api.response.ApiResultMapper
import app.result2.AppResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import product.model.Product
import product.repository.ProductRepository
import products.ProductGateway
import products.ProductsRequestData
import repository.PreferencesRepository

class TunnelRepository(
    repositoryStore: PreferencesRepository,
    repositoryApi: ProductRepository
) : ApiResultMapper(), ProductGateway {

    private val store = repositoryStore
    private val api = repositoryApi

    override suspend fun getProductsFrom(capacityId: Int): AppResult<Array<Product>> {
        return mapResponseWithContext(
            api.fetchProducts(
                buildRequest(capacityId)
            )
        )
    }

    private fun buildRequest(value: Int): ProductsRequestData {
        return ProductsRequestData(
            type = value,
            platform = "android"
        )
    }

    override suspend fun saveProducts(items: Array<Product>) {
        store.updateItems(items)
    }

    override suspend fun replaceProducts(items: Array<Product>) {
        // Waits for one snapshot of the current list with first() and deletes exactly those items
        // before the new ones are written.
        store.deleteItems(store.getItemsFlow().first())
        store.updateItems(items)
    }

    override suspend fun saveProductsBackup(items: Array<Product>) {
        store.refreshItems(items)
    }

    override fun getProducts(): Flow<Array<Product>> {
        return store.getItemsFlow()
    }

    override fun getProductsBackup(): Flow<Array<Product>> {
        return store.getStatusFlow()
    }

    // Maps each requested item to the product id of its first match, dropping items without one.
    override fun getProductIds(items: Array<String>): Flow<List<Int>> {
        // A new id list is emitted each time the status flow emits. A stored product whose
        // productId is itself -1 is dropped too, because -1 is the not-found marker.
        return store.getStatusFlow().map { dbItems ->
            items.map { item ->
                dbItems.find {
                    it.item == item
                }?.productId ?: -1
            }.filter { it != -1 }
        }
    }
}
