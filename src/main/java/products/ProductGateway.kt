package products

import app.result2.AppResult
import kotlinx.coroutines.flow.Flow
import product.model.Product

/**
 * The product catalogue as the server sends it, kept on the device.
 */
interface ProductGateway {

    /** The server's catalogue of group [type] (see the products request). */
    suspend fun getProductsFrom(type: Int): AppResult<Array<Product>>

    suspend fun saveProducts(items: Array<Product>)

    /** The second catalogue, kept apart from the first. */
    suspend fun saveProductsBackup(items: Array<Product>)

    /** Drops the stored catalogue and keeps [items] in its place. */
    suspend fun replaceProducts(items: Array<Product>)

    fun getProducts(): Flow<Array<Product>>

    fun getProductsBackup(): Flow<Array<Product>>

    /** The catalogue ids of the store ids [items] that the catalogue holds, in their order. */
    fun getProductIds(items: Array<String>): Flow<List<Int>>
}
