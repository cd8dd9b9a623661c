/*
 * Immutable state for the main screen's connection area; only caption and vpnButtonResId have no
 * defaults.
 */
package com.main.presentation

data class MainScreenConnectionState(val caption: String, val disableButtonIsVisible: Boolean = false, val timerText: String? = null, val vpnButtonResId: Int, val vpnButtonAnimationWaveColorId: Int? = null, val vpnButtonClickable: Boolean = true, val vpnProtocolCaption: String = "", val freemiumCountdownText: String = "")
