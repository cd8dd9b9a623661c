/*
 * Base for VPN services that passes notification work to a Koin-injected ServiceHandler, built
 * with this service as its parameter, and gives subclasses injected NetworkUtils; both are lazy
 * delegates, so Koin resolves each on first use.
 */
package com.alrelin.veepnnew.services

import android.net.VpnService
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState
import app.network.NetworkUtils
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import vpn.ServiceHandler

abstract class BaseVpnService : VpnService(), KoinComponent {

    private val vpnNotificationDispatcher: ServiceHandler by inject<ServiceHandler> {
        parametersOf(this)
    }

    protected val networkUtilsProvider: NetworkUtils by inject()

    fun showForegroundNotification(status: ConnectionState) {
        vpnNotificationDispatcher.showNotification(this, status)
    }

    fun hideNotification() {
        vpnNotificationDispatcher.removeNotification(this)
    }
}
