/*
 * Implements LoggerGateway by handing each call to StoreRepository unchanged: item saves, set
 * deletions and the enabled flag go straight through, and the item, count and enabled flows come
 * back as the repository returns them.
 */
package app.store

import store.data.StoreRepository
import store.domain.LoggerGateway
import store.model.StoreItem

internal class StoreForwarder(
    private val repositoryStore: StoreRepository
) : LoggerGateway {

    override suspend fun saveItem(item: StoreItem) {
        repositoryStore.saveItem(item)
    }

    override fun observeItems() = repositoryStore.observeItems()

    override suspend fun deleteItems(items: Set<*>) {
        repositoryStore.deleteItems(items)
    }

    override fun observeCount() = repositoryStore.observeCount()

    override suspend fun setEnabled(enabled: Boolean) {
        repositoryStore.setEnabled(enabled)
    }

    override fun observeEnabled() = repositoryStore.observeEnabled()

}
