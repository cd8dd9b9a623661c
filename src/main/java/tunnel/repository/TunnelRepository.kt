package tunnel.repository

import api.response.ApiContext
import api.response.ApiResultMapper
import datasource.TunnelApi
import datasource.TunnelStore
import gateway.ProductGateway
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import product.model.Product
import products.ProductsRequest

class TunnelRepository(
    repositoryStore: TunnelStore,
    repositoryApi: TunnelApi
) : ApiResultMapper(), ProductGateway {

    private val store = repositoryStore
    private val api = repositoryApi

    /**
     * Only capacityId varies between calls; buildRequest fixes the platform value.
     */
    override suspend fun fetchServer(capacityId: Int): ApiContext<Any> {
        return mapResponseWithContext(
            api.request(
                buildRequest(capacityId)
            )
        )
    }

    /**
     * productCapacity is always "android" here, whatever capacityId is passed.
     */
    private fun buildRequest(value: Int): ProductsRequest {
        return ProductsRequest(
            capacityId = value,
            productCapacity = "android"
        )
    }

    override suspend fun updateItems(items: Array<Product>) {
        store.updateItems(items)
    }

    override suspend fun deleteItems(items: Array<Product>) {
        store.deleteItems(items)
    }

    override suspend fun refreshItems(items: Array<Product>) {
        store.refreshItems(items)
    }

    override fun getItemsFlow(): Flow<Array<Product>> {
        return store.getItemsFlow()
    }

    override fun getStatusFlow(): Flow<Array<Product>> {
        return store.getStatusFlow()
    }

    // Maps each requested item to the product id of its first match, dropping items without one.
    override fun filterItems(items: Array<String>): Flow<List<Int>> {
        // Re-emits on every status update, keeps request order, and repeats ids for duplicate
        // requests; a stored productId of -1 is dropped like a miss.
        return store.getStatusFlow().map { dbItems ->
            items.map { item ->
                dbItems.find {
                    it.item == item
                }?.productId ?: -1
            }.filter { it != -1 }
        }
    }

    override fun getSettingsFlow(): Flow<Any?> {
        return store.getSettingsFlow()
    }
}
