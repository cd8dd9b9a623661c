/*
 * Backs a settings screen by turning language, location and app-list streams into UI state,
 * applying language changes and sending analytics events. The three state flows start eagerly in
 * viewModelScope and replay their latest value, so late collectors see current state at once.
 * languageState, protocolFlow and a successful change all write selectedLanguage, and a successful
 * change also posts true on eventFlow.
 */
package app.protocol

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.ralvidor.connect.R
import analytics.AnalyticsProvider
import app.base.BaseViewModel
import app.core.CountryEntry
import app.error.onSuccessOrFailure
import app.language.LanguageInteractor
import app.language.Language
import app.language.LanguageGateway
import app.language.SetSelectedLanguageInteractor
import app.location2.LocationGateway
import vpnconfig.VpnConfigGateway
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.component.inject

class SettingsViewModel(
    private val setSelectedLanguageInteractor: SetSelectedLanguageInteractor,
    private val context: Context
) : BaseViewModel() {

    /**
     * Holds the last language seen by either language flow or set by a successful change, and
     * stays null until one of them runs.
     */
    var selectedLanguage: Language? = null
    /**
     * Becomes true only after a change finishes with Done, and nothing here resets it.
     */
    var languageChanged: Boolean = false

    private val languageRepository by inject<LanguageGateway>()
    private val protocolRepository by inject<LocationGateway>()
    private val serverRepository by inject<VpnConfigGateway>()

    /**
     * receiveAsFlow hands each value to a single collector rather than broadcasting it.
     */
    private val eventChannel = Channel<Boolean>()
    val eventFlow = eventChannel.receiveAsFlow()

    val languageState: SharedFlow<List<CountryEntry>> = languageRepository.observeLanguages()
        .combine(languageRepository.observeCurrentLanguage()) { languages, selectedLanguage ->
            this.selectedLanguage = selectedLanguage
            // Writes isSelected on the gateway's own items, not just the mapped copies, and
            // matches by countryCode.
            languages.forEach { language ->
                language.isSelected = language.countryCode == selectedLanguage.countryCode
            }
            languages.map {
                // Every entry gets -1 for id and imageRes, so only name, isSelected and
                // countryCode carry data.
                CountryEntry(
                    id = -1,
                    name = it.name,
                    imageRes = -1,
                    isSelected = it.isSelected,
                    countryCode = it.countryCode
                )
            }
        }
        .flowOn(Dispatchers.IO)
        .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    /**
     * Keeps selectedLanguage current even when languageState is not collected.
     */
    val protocolFlow = languageRepository.observeCurrentLanguage()
        .onEach { this.selectedLanguage = it }
        .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    val languageNameState = protocolRepository.selectedLocationFlow()
        .map {
            when {
                // For example, viaName "A" and targetName "B" give "A -> B". If either is null or
                // empty, the plain name is used. A null location gives the auto string, which is
                // also the initial value.
                it != null && it.viaName.isNullOrEmpty().not() && it.targetName.isNullOrEmpty()
                    .not() -> "${it.viaName} -> ${it.targetName}"
                it != null -> it.name
                else -> context.getString(R.string.auto)
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, context.getString(R.string.auto))

    // CountResult holds ivLength and the size of the set it selects
    val countFlow: SharedFlow<CountResult> = combine(
        serverRepository.excludedAppsFlow(),
        serverRepository.includedAppsFlow(),
        serverRepository.alreTiaModeFlow()
    ) { additionalServers, standardServers, ivLength ->
        val count =
            if (ivLength == 0) additionalServers?.size
                ?: 0 else standardServers?.size
                ?: 0
        // For example, ivLength 0 with three excluded apps gives a count of 3, and ivLength 1 with
        // a null included list gives 0.
        CountResult(
            ivLength,
            count
        )
    }
        .flowOn(Dispatchers.IO)
        .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    /**
     * Tracking runs before the change is launched, so the events are sent even when the change
     * does not finish with Done.
     */
    fun changeLanguage(language: Language) {
        trackLanguageChanged()
        requestLanguageChange(language)
    }

    private fun requestLanguageChange(language: Language) {
        viewModelScope.launch(scopeContext) {
            // Any result other than Done is dropped, leaving both fields and the channel
            // untouched.
            setSelectedLanguageInteractor.execute(SetSelectedLanguageInteractor.Request(language))
                .takeIf { it is LanguageInteractor.ResultState.Done }
                ?.let(
                    {
                        selectedLanguage = language
                        languageChanged = true
                        // trySend does not suspend and returns a failure result instead of
                        // waiting.
                        eventChannel.trySend(true)
                    }
                )
        }
    }

    private fun trackLanguageChanged() {
        // Each action is reported twice, as a readable name to AMPLITUDE and as a snake_case key
        // to KINESIS.
        themeRepository.analytics().track("Language changed", AnalyticsProvider.AMPLITUDE)
        themeRepository.analytics().track("language_item_clicked", AnalyticsProvider.KINESIS)
    }

    fun trackAutoConnectClicked() {
        themeRepository.analytics().track("Auto-Connect button clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.analytics().track("auto_connect_settings_clicked", AnalyticsProvider.KINESIS)
    }

    fun trackAutoConnectCountry(country: String?) {
        // A null country is sent as "Not set", and this event goes only to AMPLITUDE.
        themeRepository.analytics().trackWithProperty(
            "Auto connect country chosen",
            "country",
            country ?: "Not set",
            AnalyticsProvider.AMPLITUDE
        )
    }

    fun trackAutoConnectScreenShown() {
        themeRepository.analytics().track("auto_connect_screen_shown", AnalyticsProvider.KINESIS)
    }

    fun trackProtocolScreenShown() {
        themeRepository.analytics().track("vpn_protocol_screen_shown", AnalyticsProvider.KINESIS)
    }

    fun trackLanguageButtonClicked() {
        themeRepository.analytics().track("Language button clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.analytics().track("language_list_clicked", AnalyticsProvider.KINESIS)
    }

    fun trackProtocolButtonClicked() {
        themeRepository.analytics().track("Protocol button clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.analytics().track("protocol_list_clicked", AnalyticsProvider.KINESIS)
    }

    fun trackSettingsScreenShown() {
        themeRepository.analytics().track("settings_screen_shown", AnalyticsProvider.KINESIS)
    }

    fun trackSplitTunnelingClicked() {
        themeRepository.analytics().track("Split tunneling button clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.analytics().track("split_tunneling_clicked", AnalyticsProvider.KINESIS)
    }

    fun trackSplitTunnelingScreenShown() {
        // Like the other screen-shown events, this one goes only to KINESIS.
        themeRepository.analytics().track("split_tunneling_screen_shown", AnalyticsProvider.KINESIS)
    }
}
