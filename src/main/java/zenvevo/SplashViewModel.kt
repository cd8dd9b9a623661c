package zenvevo

import analytics.AnalyticsProvider
import app.base.BaseViewModel

/** The forced log-out notice's view model: it reports what the user does there. */
class SplashViewModel : BaseViewModel() {
    fun onScreenShown() = track("force_log_out_screen_shown")

    fun onCloseClicked() = track("force_log_out_close_clicked")

    fun onLoginClicked() = track("force_log_out_log_in_clicked")

    private fun track(event: String) = themeRepository.authService.logEvent(event, arrayOf(AnalyticsProvider.KINESIS))
}
