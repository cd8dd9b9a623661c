/*
 * Switches the selected language through the gateway, skipping the write when the requested
 * language has the same country code as the current one. Only countryCode is compared, so any
 * other differing fields count as no change.
 */
package app.languages

import app.error.AuthFailure
import app.language.LanguageGateway
import app.language.SetSelectedLanguageInteractor
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

class SwitchLanguageUseCase(
    private val languagesGateway: LanguageGateway
) : SetSelectedLanguageInteractor() {

    override suspend fun execute(request: Request): ResultState {
        val currentLanguage = languagesGateway.observeCurrentLanguage().first()
        // Nothing to do when the requested language is already the current one
        if (currentLanguage.countryCode == request.language.countryCode) {
            return skip()
        }
        languagesGateway.setCurrentLanguage(request.language)
        // Suspends for 100 ms after the gateway write before the result is returned.
        delay(100)
        return AuthFailure().createResult()
    }
}
