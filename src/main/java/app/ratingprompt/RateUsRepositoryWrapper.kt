/*
 * Exposes a RateUsRepository through the LocationRepository interface by forwarding each
 * overridden member to the same-named method on the wrapped store. The wrapper holds no state
 * beyond that reference and adds no checks, so ordering, persistence and error behavior all come
 * from the store, and exceptions from the store propagate unchanged.
 */
package app.ratingprompt

import app.nps.RemoveNpsState
import app.nps.ScanPromptState
import kotlinx.coroutines.flow.Flow

internal class RateUsRepositoryWrapper(
    private val rateUseRepositoryStore: RateUsRepository
) : LocationRepository {
    override suspend fun resetState() {
        rateUseRepositoryStore.resetState()
    }

    /**
     * Returns the store's flow itself rather than a derived one, so collectors see exactly the
     * store's emissions and timing.
     */
    override fun observeState(): Flow<MergedState> {
        return rateUseRepositoryStore.observeState()
    }

    override suspend fun saveScanPromptState(scanPromptState: ScanPromptState) {
        rateUseRepositoryStore.saveScanPromptState(scanPromptState)
    }

    override suspend fun clearScanPromptState() {
        rateUseRepositoryStore.clearScanPromptState()
    }

    /**
     * A null emission is passed through as it is, so collectors must handle the absent case
     * themselves.
     */
    override fun observeScanPromptState(): Flow<ScanPromptState?> {
        return rateUseRepositoryStore.observeScanPromptState()
    }

    override fun observeRequestTime(): Flow<Long> {
        return rateUseRepositoryStore.observeRequestTime()
    }

    override fun observeRequestCount(): Flow<Long> {
        return rateUseRepositoryStore.observeRequestCount()
    }

    override fun observeLastRequest(): Flow<Long> {
        return rateUseRepositoryStore.observeLastRequest()
    }

    /**
     * Suspending writes like this one finish only when the store's write finishes, because the
     * store call is made directly inside this suspend function.
     */
    override suspend fun saveTime(time: Long) {
        rateUseRepositoryStore.saveTime(time)
    }

    override suspend fun updateScanPromptState(scanPromptState: ScanPromptState) {
        rateUseRepositoryStore.updateScanPromptState(scanPromptState)
    }

    override suspend fun saveRemoveNpsState(removeNpsState: RemoveNpsState) {
        rateUseRepositoryStore.saveRemoveNpsState(removeNpsState)
    }

    override fun observeRemoveNps(): Flow<RemoveNpsState?> {
        return rateUseRepositoryStore.observeRemoveNps()
    }

    override fun observeNpsTime(): Flow<Long?> {
        return rateUseRepositoryStore.observeNpsTime()
    }

    override fun observeNpsCount(): Flow<Long?> {
        return rateUseRepositoryStore.observeNpsCount()
    }

    override fun observeNpsState(): Flow<String?> {
        return rateUseRepositoryStore.observeNpsState()
    }

    override suspend fun saveNpsTime(time: Long) {
        rateUseRepositoryStore.saveNpsTime(time)
    }

    /**
     * Unlike the nullable rate-us time and count flows below, this state flow is typed non-null,
     * matching the store's signature.
     */
    override fun observeRateUsState(): Flow<Int> {
        return rateUseRepositoryStore.observeRateUsState()
    }

    override fun observeRateUsTime(): Flow<Long?> {
        return rateUseRepositoryStore.observeRateUsTime()
    }

    override fun observeRateUsCount(): Flow<Long?> {
        return rateUseRepositoryStore.observeRateUsCount()
    }

    /**
     * The four rate-us clear calls each forward to a separate store method; calling one of them
     * here does not invoke the others.
     */
    override suspend fun clearRateUsPrompt() {
        rateUseRepositoryStore.clearRateUsPrompt()
    }

    override suspend fun clearRateUsRecord() {
        rateUseRepositoryStore.clearRateUsRecord()
    }

    override suspend fun clearRateUsDismiss() {
        rateUseRepositoryStore.clearRateUsDismiss()
    }

    override suspend fun clearRateUsState() {
        rateUseRepositoryStore.clearRateUsState()
    }
}
