/*
 * Stores the product catalogue and a backup copy as JSON strings under two keys of one preference
 * store, merging or removing products by their item field before each rewrite. Reads map a missing
 * value to an empty array.
 */
package local

import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import app.preferences.PreferenceStore
import product.model.Product
import repository.PreferencesRepository

/**
 * The catalogue and its backup as JSON in the "products_prefs" store, one entry each.
 */
class PreferencesRepositoryImpl(
    private val preferenceStore: PreferenceStore
) : PreferencesRepository {

    private val gson = Gson()
    private val itemsKey = "field_products"
    private val backupKey = "field_products_backup"

    /** Adds [items] to the stored catalogue; a product already there by store id is replaced. */
    override suspend fun updateItems(items: Array<Product>) {
        // Reads the stored list once, drops products whose item matches an incoming one, then
        // appends: stored [A1, B2] plus [B2', C3] gives [A1, B2', C3].
        val kept = getItemsFlow().first().filter { stored -> items.none { it.item == stored.item } }
        preferenceStore.putValue(itemsKey, gson.toJson((kept + items).toTypedArray()))
    }

    override suspend fun deleteItems(items: Array<Product>) {
        val kept = getItemsFlow().first().filter { stored -> items.none { it.item == stored.item } }
        preferenceStore.putValue(itemsKey, gson.toJson(kept.toTypedArray()))
    }

    override suspend fun refreshItems(items: Array<Product>) {
        // Overwrites the backup whole; the catalogue is untouched.
        preferenceStore.putValue(backupKey, gson.toJson(items))
    }

    override fun getItemsFlow(): Flow<Array<Product>> = read(itemsKey)

    override fun getStatusFlow(): Flow<Array<Product>> = read(backupKey)

    private fun read(key: String): Flow<Array<Product>> = preferenceStore.getString(key).map {
        // A null string means nothing stored yet.
        it?.let { json -> gson.fromJson(json, Array<Product>::class.java) } ?: emptyArray()
    }
}
