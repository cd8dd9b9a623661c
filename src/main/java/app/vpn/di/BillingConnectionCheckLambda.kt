/*
 * Decides what happens after a protocol pick. For protocol 4 it reads the latest VPN
 * configuration, the subscription value and the subscription state once each, then either fires
 * the view model's connection trigger or asks for a location selection.
 */
package app.vpn.di

import kotlinx.coroutines.flow.first
import unnamed.ConnectionState

/**
 * For protocol 4, sends true to the connection trigger when a location with both
 * country codes is available and otherwise requests a location selection; any other
 * protocol is passed on to changeProtocol.
 */
internal class BillingConnectionCheckLambda(
    private val capturedProtocol: Int,
    private val outerThis: app.vpn.di.VpnViewModel
) {
    suspend fun run() {
        if (capturedProtocol == 4) {
            // Each first() suspends until its flow emits, so a flow that never emits stalls this
            // whole call.
            val location = outerThis.serverRepository.getTheLatestVpnConfiguration().first()
            val value = outerThis.subscriptionRepository.getSubscriptionsFlow().first()
            val booleanValue = outerThis.subscriptionRepository.getSubscriptionsStateFlow().first()
            // The subscription value is checked before the stored configuration. It counts only
            // when both codes are non-empty and the state's latest value is exactly true; a null
            // state fails.
            if (value != null && value.targetCountryCode.length > 0 && value.viaCountryCode.length > 0 && booleanValue == true) {
                outerThis.connectionTrigger.trySend(true)
            } else if (location == null) {
                val vpnViewModel = outerThis
                vpnViewModel.requestLocationSelection(true)
            } else if (location.targetCountryCode.length > 0 && location.viaCountryCode.length > 0) {
                outerThis.connectionTrigger.trySend(true)
            } else if (outerThis.vpnManager.getConnectionState() != ConnectionState.CONNECTING && outerThis.vpnManager.getConnectionState() != ConnectionState.CONFIGURATION && outerThis.vpnManager.getConnectionState() != ConnectionState.CONNECTED) {
                val vpnViewModel2 = outerThis
                vpnViewModel2.requestLocationSelection(true)
            } else {
                val vpnViewModel3 = outerThis
                vpnViewModel3.requestLocationSelection(true)
            }
        } else {
            // Example: capturedProtocol 2 skips every flow read and only calls changeProtocol(2).
            outerThis.changeProtocol(capturedProtocol)
        }
    }
}
