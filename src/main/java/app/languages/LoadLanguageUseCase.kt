/*
 * Reads the current language once from the gateway's stream, taking only its first value, and
 * wraps it in a Loaded result.
 */
package app.languages

import app.error.AutoConnectRequest
import app.language.LanguageGateway
import app.language.LoadLanguageInteractor
import kotlinx.coroutines.flow.first

class LoadLanguageUseCase(
    private val languagesGateway: LanguageGateway
) : LoadLanguageInteractor() {

    override suspend fun execute(request: AutoConnectRequest): ResultState {
        val language = languagesGateway.observeCurrentLanguage().first()
        return Loaded(language).createResult()
    }
}
