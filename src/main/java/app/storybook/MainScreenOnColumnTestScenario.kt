/*
 * Collects one named main-screen state as a data class: connection, location, subscription, IP
 * text, plan-switch timer, ad blocking, banner and two progress values.
 */
package app.storybook

import app.ui.interactive.NpsBannerState
import auth2.Code
import com.main.presentation.MainScreenConnectionState
import com.main.presentation.MainScreenCurrentLocationState

/**
 * No field has a default, so every value must be given; npsQuestionProgress is a Float while
 * antivirusProgress is an Int.
 */
data class MainScreenOnColumnTestScenario(
    val name: String,
    val isFreemium: Boolean,
    val currentVpnScreenState: MainScreenConnectionState,
    val selectedLocationScreenState: MainScreenCurrentLocationState,
    val subscriptionState: Code,
    val currentIpState: String,
    val needToShowSwitchPlan: Boolean,
    val switchToAnnualTimer: String,
    val isAdBlockEnabled: Boolean,
    val showNpsTopBanner: NpsBannerState,
    val npsQuestionProgress: Float,
    val antivirusProgress: Int,
)
