package locale

import androidx.lifecycle.ViewModel
import app.language.Language
import app.language.LanguageGateway
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The language the user chose for the app; null while none is chosen. */
class LocaleManager(private val languageGateway: LanguageGateway) : ViewModel() {
    private val languageState = MutableStateFlow<Language?>(null)

    fun language(): StateFlow<Language?> = languageState

    /** The same state, as MainActivity's LocaleCollector follows it. */
    fun localeFlow(): StateFlow<Language?> = languageState

    /** Follows the stored choice for as long as the caller's coroutine runs. */
    suspend fun refresh() {
        languageGateway.observe().collect { languageState.value = it }
    }
}
