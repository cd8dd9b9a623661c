package app.settings.languages

import app.base.BaseViewModel
import app.error.AutoConnectRequest
import app.language.Language
import app.language.LanguageInteractor
import app.language.LoadLanguageInteractor
import app.language.LoadLanguagesInteractor
import app.language.SetSelectedLanguageInteractor
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The language screen's view model: the languages the app offers, the picked one marked, and the
 * pick, which the use case stores for the app.
 */
class AppListHolder(
    private val loadLanguagesInteractor: LoadLanguagesInteractor,
    private val loadLanguageInteractor: LoadLanguageInteractor,
    private val setSelectedLanguageInteractor: SetSelectedLanguageInteractor,
) : BaseViewModel() {
    private val languagesState = MutableStateFlow<List<Language>>(emptyList())
    private var countryCode = ""
    private var languageName = ""

    init {
        viewModelScope.launch { load() }
    }

    fun languages(): StateFlow<List<Language>> = languagesState

    fun updateCountryCode(code: String) {
        countryCode = code
    }

    fun updateLanguageName(name: String) {
        languageName = name
    }

    /** Stores the pick even when the screen closes at once (the screen goes back right after the tap). */
    fun selectLanguage(language: Language) {
        viewModelScope.launch(NonCancellable) {
            setSelectedLanguageInteractor.execute(SetSelectedLanguageInteractor.Request(language))
            load()
        }
    }

    private suspend fun load() {
        val current = loadLanguageInteractor.execute(AutoConnectRequest()).loaded() as Language
        @Suppress("UNCHECKED_CAST")
        val languages = loadLanguagesInteractor.execute(AutoConnectRequest()).loaded() as List<Language>
        languagesState.value = languages.map { it.copy(isSelected = it.countryCode == current.countryCode) }
    }

    private fun LanguageInteractor.ResultState.loaded() =
        ((this as LanguageInteractor.ResultState.Done).value as LanguageInteractor.Loaded<*>).value
}
