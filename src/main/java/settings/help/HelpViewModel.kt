package settings.help

import analytics.AnalyticsProvider
import app.support.ZendeskProvider
import android.app.Activity
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.dialog.DialogState
import app.error.AutoConnectRequest
import app.foreground.AppUtils
import app.navigation2.FeatureNavigator
import app.response.ApiResponse
import app.result2.Success
import app.startup.AppInfoUseCase
import app.user2.UserGateway
import com.ralvidor.connect.R
import com.user.api.UserV2
import coroutine.request.RequestHandler
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import webview.api.SupportDialogArgs

/**
 * The help screen's view model: the version, the signed-in user, the contact (the support chat),
 * the FAQ (its page in the web view) and the app's info that the version row copies.
 */
class HelpViewModel(
    appUtils: AppUtils,
    userGateway: UserGateway,
    private val appInfoUseCase: AppInfoUseCase,
) : BaseViewModel() {
    private val navigator: FeatureNavigator by inject(named("root"))
    private val webView: SupportDialogArgs by inject()
    private val supportChat: ZendeskProvider by inject()

    val appVersion: StateFlow<String?> = flowOf(appUtils.getAppInfo())
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val user: StateFlow<UserV2?> = userGateway.user.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun setDialog(dialog: DialogState) = showDialog(dialog)

    fun acceptDialog() = resetDialog()

    fun closeDialog() = resetDialog()

    /** Clears the notice a tap left, before the next tap's. */
    fun resetState() = clearSnackbar()

    fun openActivity(activity: Activity) = supportChat.open(activity)

    fun openContact(activity: Activity) {
        navigator.navigate(
            webView.contactRoute(activity.getString(R.string.faq_url), activity.getString(R.string.faq), true, true).route()
        )
    }

    fun markContactStarted() = themeRepository.tracker().trackEvent("help_faq_clicked", AnalyticsProvider.KINESIS)

    fun setPrivacyType(source: String) =
        themeRepository.tracker().trackWithProperty("help_terms_clicked", "source", source, AnalyticsProvider.KINESIS)

    fun setPrivacyPolicyType(source: String) =
        themeRepository.tracker().trackWithProperty("help_privacy_clicked", "source", source, AnalyticsProvider.KINESIS)

    /** The app's info (version, build, device, subscription). */
    suspend fun loadMessage(): String {
        val result = RequestHandler.executeAsync(appInfoUseCase, AutoConnectRequest()).await() as Success<*>
        return (result.value as ApiResponse.StringResponse).text
    }
}
