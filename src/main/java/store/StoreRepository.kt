/*
 * Implements the language gateway on top of LanguageSource, passing saves, clears and observation
 * straight through to it. observeMapped wraps the selected-language flow so that each null
 * emission becomes the source's default language, which is fetched again for each null.
 */
package store

import app.language.Language
import app.language.LanguageGateway
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import settings.LanguageSource

class StoreRepository(
    private val repositoryStore: LanguageSource
) : LanguageGateway {
    override suspend fun clear() {
        repositoryStore.clearSelected()
    }

    override fun observe(): Flow<Language?> = repositoryStore.observeSelected()

    fun getDefaultStore(): Language = repositoryStore.getDefault()

    override fun observeMapped(): Flow<Language> =
        MappedFlow(repositoryStore.observeSelected())

    override suspend fun save(language: Language) {
        repositoryStore.setLanguage(language)
    }

    /**
     * Gathers every value of languagesFlow into one list and emits it, so it emits only after that
     * flow completes.
     */
    override fun observeLanguages() = flow { emit(repositoryStore.languagesFlow().toList()) }

    /**
     * Reads the default language and stores it as the selected one through save.
     */
    override suspend fun applyDefaultLanguage() = save(getDefaultStore())

    inner class MappedFlow(
        private val upstream: Flow<Language?>
    ) : Flow<Language> {
        override suspend fun collect(collector: FlowCollector<Language>) {
            upstream.collect(MappedCollector(collector))
        }

        inner class MappedCollector(
            private val collector: FlowCollector<Language>
        ) : FlowCollector<Language?> {
            // A missing value is replaced by the default store
            override suspend fun emit(value: Language?) {
                collector.emit(value ?: getDefaultStore())
            }
        }
    }
}
