package app.repository

import api.response.ApiResultMapper
import subscription.gateway.BaseSubscriptionGateway
import subscription.model.SubscriptionApi
import subscription.store.SubscriptionStatusSource

/**
 * Only loadItem and saveItem call the api, and their responses go through mapResponseWithContext.
 * Every other member passes straight to the store.
 */
internal class ApiRepositoryImpl(
    private val api: SubscriptionApi,
    repositoryStore: SubscriptionStatusSource
) : ApiResultMapper(), BaseSubscriptionGateway {

    private val store = repositoryStore
    override suspend fun updateEnabled(value: Boolean) {
        store.updateEnabled(value)
    }

    override suspend fun updateVisible(value: Boolean) {
        store.updateVisible(value)
    }

    override fun observeChanges() = store.observeChanges()

    override suspend fun clear() {
        store.clear()
    }

    override suspend fun loadItem(id: String) = mapResponseWithContext(api.load(id))

    override suspend fun updateDelay(value: Long) {
        store.updateDelay(value)
    }

    override fun observeState() = store.observeState()

    override fun observeEvents() = store.observeEvents()

    override suspend fun saveItem(id: String) = mapResponseWithContext(api.save(id))

    override fun observeAll() = store.observeAll()
}
