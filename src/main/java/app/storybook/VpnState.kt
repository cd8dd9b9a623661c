package app.storybook

import auth2.Code
import app.ui.interactive.NpsBannerState
import com.main.presentation.MainScreenConnectionState
import com.main.presentation.MainScreenCurrentLocationState

/**
 * One sample of the VPN screen in the storybook: [name] is its plate's title, the rest the
 * screen's states.
 */
internal data class VpnState(
    val name: String,
    val currentVpnScreenState: MainScreenConnectionState,
    val selectedLocationScreenState: MainScreenCurrentLocationState,
    val subscriptionState: Code,
    val currentIpState: String,
    val needToShowSwitchPlan: Boolean,
    val switchToAnnualTimer: String,
    val isFreemium: Boolean,
    val isAdBlockEnabled: Boolean,
    val showNpsTopBanner: NpsBannerState,
    val npsQuestionProgress: Float,
    val antivirusProgress: Int,
)
