package settings.help

import analytics.AnalyticsProvider
import app.support.ZendeskProvider
import android.app.Activity
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.dialog.DialogState
import app.error.AutoConnectRequest
import app.foreground.AppUtils
import app.response.ApiResponse
import app.result2.Success
import app.startup.AppInfoUseCase
import app.user2.UserGateway
import com.user.api.UserV2
import coroutine.request.RequestHandler
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import org.koin.core.component.inject
import support.HelpCenter

/**
 * The help screen's view model: the version, the signed-in user, the contact (the support chat),
 * the FAQ (the help centre; without an activity the screen opens its page in the web view) and the
 * app's info that the version row copies.
 */
class HelpViewModel(
    appUtils: AppUtils,
    userGateway: UserGateway,
    private val appInfoUseCase: AppInfoUseCase,
) : BaseViewModel() {
    private val supportChat: ZendeskProvider by inject()
    private val helpCenter: HelpCenter by inject()

    val appVersion: StateFlow<String?> = flowOf(appUtils.getAppInfo())
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val user: StateFlow<UserV2?> = userGateway.user.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun setDialog(dialog: DialogState) = showDialog(dialog)

    fun acceptDialog() = resetDialog()

    fun closeDialog() = resetDialog()

    /** Clears the notice a tap left, before the next tap's. */
    fun resetState() = clearSnackbar()

    fun openActivity(activity: Activity) = supportChat.open(activity)

    fun openContact(activity: Activity) = helpCenter.open(activity)

    fun markContactStarted() = themeRepository.tracker().trackEvent("help_faq_clicked", AnalyticsProvider.KINESIS)

    fun setPrivacyType(source: String) =
        themeRepository.tracker().trackWithProperty("help_terms_clicked", "source", source, AnalyticsProvider.KINESIS)

    fun setPrivacyPolicyType(source: String) =
        themeRepository.tracker().trackWithProperty("help_privacy_clicked", "source", source, AnalyticsProvider.KINESIS)

    /** The app's info (version, build, device, subscription). */
    suspend fun loadMessage(): String {
        val result = RequestHandler.executeAsync(appInfoUseCase, AutoConnectRequest()).await() as? Success<*> ?: return ""
        return (result.value as ApiResponse.StringResponse).text
    }
}
