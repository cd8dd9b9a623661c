/*
 * Implements KinesisGateway on top of SessionRepository, passing the session number and session
 * end event reads and writes straight through to the repository.
 */
package app.repository4

import kinesis.KinesisGateway
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import pv.SessionRepository

/**
 * Adapts SessionRepository to KinesisGateway. Every member delegates unchanged, so all behavior
 * and errors come from the repository.
 */
internal class RepositoryForwarder(
    private val sessionRepository: SessionRepository
) : KinesisGateway {

    override fun observeSessionNumber() = sessionRepository.observeSessionNumber()

    override suspend fun saveSessionNumber(sessionNumber: Int) {
        sessionRepository.saveSessionNumber(sessionNumber)
    }

    /**
     * Null start versions are dropped, so collectors only receive emissions that carry a value.
     */
    override fun observeStartAppVersion() = sessionRepository.observeStartVersion().filterNotNull()

    /**
     * The cast is unchecked, so each emitted value is treated as a nullable map without its key
     * and value types being verified.
     */
    @Suppress("UNCHECKED_CAST")
    override fun observeSessionEndEvent() =
        sessionRepository.observeSessionEndEvent().map { it as Map<String, Any?>? }

    override suspend fun saveSessionEndEvent(event: Map<String, Any?>?) {
        sessionRepository.saveSessionEndEvent(event)
    }

}
