package repository

import kotlinx.coroutines.flow.Flow
import product.model.Product

/**
 * The product catalogue kept on the device: the first catalogue and its backup, each the list
 * the server sent last.
 */
interface PreferencesRepository {
    suspend fun updateItems(items: Array<Product>)

    suspend fun deleteItems(items: Array<Product>)

    suspend fun refreshItems(items: Array<Product>)

    fun getItemsFlow(): Flow<Array<Product>>

    fun getStatusFlow(): Flow<Array<Product>>
}
