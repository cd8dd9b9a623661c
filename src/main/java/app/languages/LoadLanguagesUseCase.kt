/*
 * Takes a single snapshot of the language list from the gateway's stream via first() and returns
 * it as a Loaded result.
 */
package app.languages

import app.error.AutoConnectRequest
import app.language.LanguageGateway
import app.language.LoadLanguagesInteractor
import kotlinx.coroutines.flow.first

class LoadLanguagesUseCase(
    private val languagesGateway: LanguageGateway
) : LoadLanguagesInteractor() {

    override suspend fun execute(request: AutoConnectRequest): ResultState {
        val list = languagesGateway.observeLanguages().first()
        return Loaded(list).createResult()
    }
}
