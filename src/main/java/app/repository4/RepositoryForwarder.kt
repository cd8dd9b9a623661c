package app.repository4

import kinesis.KinesisGateway
import kinesis.KinesisRepository

/**
 * Adapts KinesisRepository to KinesisGateway. Every member delegates unchanged, so all behavior
 * and errors come from the repository.
 */
internal class RepositoryForwarder(
    private val repositoryStore: KinesisRepository
) : KinesisGateway {

    override fun observeState() = repositoryStore.observeState()

    override fun observeEvents() = repositoryStore.observeEvents()

    override fun observeErrors() = repositoryStore.observeErrors()

    override suspend fun updateLimit(limit: Int) {
        repositoryStore.updateLimit(limit)
    }

    override suspend fun syncSettings(settings: Map<*, *>) {
        repositoryStore.syncSettings(settings)
    }

}
