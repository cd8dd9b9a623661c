/*
 * Backs the app settings screen. It exposes the chosen language and the app info as state flows,
 * and runs the restore, user data and version info requests through RequestHandler. It sends
 * one-off events through channels that the screen collects. A restore raises the loading flag and
 * awaits resetSettingsInteractor; one of its handlers then shows a snackbar, logs the restore and
 * sends the main activity class on activityEvents. Every track method except trackScreenShown logs
 * one event to Amplitude and one to Kinesis, under different names.
 */
package app.settings.screen

import androidx.lifecycle.viewModelScope
import analytics.AnalyticsProvider
import app.result2.Success
import app.base.BaseViewModel
import app.foreground.AppUtils
import app.language.LanguageGateway
import app.theme4.SnackbarState
import app.response.AsyncUseCase
import com.domain.GetUserDataInteractor
import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.result2.Success as ResponseSuccess
import app.error.onSuccessOrFailure
import app.response.ApiResponse
import app.startup.AppInfoUseCase
import logger.AnalyticsLogger
import org.koin.core.component.inject
import kotlin.reflect.KClass
import coroutine.request.RequestHandler
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(
    languagesGateway: LanguageGateway,
    private val appUtilsProvider: AppUtils,
    private val resetSettingsInteractor: AsyncUseCase,
    private val getUserDataInteractor: GetUserDataInteractor
) : BaseViewModel() {

    /**
     * This is a rendezvous channel: a send suspends until a collector takes the event, and
     * receiveAsFlow hands each event to only one collector.
     */
    private val eventChannel = Channel<Unit>(Channel.RENDEZVOUS)
    val languageFlow: Flow<Unit> = eventChannel.receiveAsFlow()

    /** The activity to start in place of this one: the app's main one after a restore, so it starts again on the defaults. */
    private val activityChannel = Channel<KClass<*>>(Channel.BUFFERED)
    /**
     * The channel is buffered, so the restore's send returns without waiting for the screen to
     * collect, unless the buffer is full.
     */
    val activityEvents: Flow<KClass<*>> = activityChannel.receiveAsFlow()

    /**
     * Resolved through Koin on first use, since it is not a constructor argument.
     */
    private val appInfoUseCase: AppInfoUseCase by inject()

    /**
     * Eager sharing starts collecting in viewModelScope at once, and the value stays null until
     * the gateway emits.
     */
    val languageState = languagesGateway.observeLanguage()
        .stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, null)

    /**
     * getAppInfo runs once, when the view model is built, so this value does not change
     * afterwards.
     */
    val appInfoState: StateFlow<String?> = flowOf(appUtilsProvider.getAppInfo())
        .stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, null)

    init {
        // The shown event is logged each time an instance is created.
        trackScreenShown()
    }

    suspend fun loadUserData(): String {
        // The request runs in viewModelScope, so it is cancelled with the view model even while
        // the caller is waiting on it.
        val deferred = viewModelScope.async {
            val future = RequestHandler.executeAsync(
                getUserDataInteractor,
                AutoConnectRequest()
            )
            val result = future.await() as ResponseSuccess<GetUserDataInteractor.Response>
            // Unwraps the response's data, then the string it holds.
            result.data.data
        }
        return deferred.await()
    }

    fun resetSettings() {
        viewModelScope.launch {
            // The flag from stateOf() is raised before the request, and both handlers below lower
            // it, so the loading state ends on either outcome.
            stateOf().value = true

            RequestHandler.executeAsync(resetSettingsInteractor, AutoConnectRequest())
                .await()
                .onSuccessOrFailure(
                    { error: AuthFailure ->
                        showSnackbar(SnackbarState(true))
                        stateOf().value = false
                        trackSettingsRestored()
                        // This is the handler's last step, so the snackbar request and the
                        // restored event are issued before the screen swaps activity.
                        activityChannel.send(appUtilsProvider.mainActivityClass())
                    },
                    { success: List<*> ->
                        stateOf().value = false
                    }
                )
        }
    }

    /** The app's info (version, build, device, subscription), as the version row copies it. */
    suspend fun loadVersionInfo(): String {
        // The safe cast turns a non-Success result into null, which falls back to the app info
        // read at construction, or to an empty string.
        val result = RequestHandler.executeAsync(appInfoUseCase, AutoConnectRequest()).await() as? Success<*>
            ?: return appInfoState.value.orEmpty()
        return (result.value as ApiResponse.StringResponse).text
    }

    /** Closes the restore dialog, on each of its exits. */
    fun onDismissReset() = resetDialog()

    /**
     * Logs to Kinesis only, unlike the other track methods, which log to both providers.
     */
    fun trackScreenShown() {
        getThemeRepository()
            .getAnalyticsTracker()
            .trackEvent("app_settings_screen_shown", arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackLanguageClick() {
        getThemeRepository()
            .getAnalyticsTracker()
            .trackEvent("APP language clicked", arrayOf(AnalyticsProvider.AMPLITUDE))
        getThemeRepository()
            .getAnalyticsTracker()
            .trackEvent("language_list_clicked", arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackThemeClick() {
        getThemeRepository()
            .getAnalyticsTracker()
            .trackEvent("APP theme clicked", arrayOf(AnalyticsProvider.AMPLITUDE))
        getThemeRepository()
            .getAnalyticsTracker()
            .trackEvent("theme_list_clicked", arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackRestoreClick() {
        getThemeRepository()
            .getAnalyticsTracker()
            .trackEvent("Restore button clicked", arrayOf(AnalyticsProvider.AMPLITUDE))
        getThemeRepository()
            .getAnalyticsTracker()
            .trackEvent("app_settings_restore_clicked", arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackRestorePopupRestoreClick() {
        getThemeRepository()
            .getAnalyticsTracker()
            .trackEvent("Restore pop-up restore button clicked", arrayOf(AnalyticsProvider.AMPLITUDE))
        getThemeRepository()
            .getAnalyticsTracker()
            .trackEvent("restore_popup_restore_clicked", arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackRestorePopupClosed() {
        getThemeRepository()
            .getAnalyticsTracker()
            .trackEvent("Restore pop-up closed", arrayOf(AnalyticsProvider.AMPLITUDE))
        getThemeRepository()
            .getAnalyticsTracker()
            .trackEvent("restore_popup_close_clicked", arrayOf(AnalyticsProvider.KINESIS))
    }

    fun trackRestorePopupShown() {
        getThemeRepository()
            .getAnalyticsTracker()
            .trackEvent("Restore pop-up shown", arrayOf(AnalyticsProvider.AMPLITUDE))
        getThemeRepository()
            .getAnalyticsTracker()
            .trackEvent("restore_popup_shown", arrayOf(AnalyticsProvider.KINESIS))
    }

    /**
     * Called from the restore's first handler, after the snackbar and before the activity event.
     */
    fun trackSettingsRestored() {
        getThemeRepository()
            .getAnalyticsTracker()
            .trackEvent("Settings restored", arrayOf(AnalyticsProvider.AMPLITUDE))
        getThemeRepository()
            .getAnalyticsTracker()
            .trackEvent("settings_restored", arrayOf(AnalyticsProvider.KINESIS))
    }
}

/** The tracker's event call with the providers in one array, as this view model passes them. */
private fun AnalyticsLogger.trackEvent(eventName: String, providers: Array<AnalyticsProvider>) =
    logEvent(eventName, providers)
