/*
 * Applies a fixed set of startup settings in sequence. It sets the VPN config to automatic, picks
 * the current and auto-connect location, turns dark mode on, applies the default language and
 * turns auto-connect and connect-on-startup off. Then it returns a success result wrapping an
 * AuthFailure.
 */
package app.startup

import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.theme.AppThemeGateway
import app.language.LanguageGateway
import app.location2.LocationGateway
import coroutine.request.RequestHandler
import app.response.AsyncUseCase
import app.autoconnect.AutoConnectGateway
import vpnconfig.VpnConfigGateway
import kotlinx.coroutines.flow.first

class VpnStartupInitializer(
    private val vpnConfigGateway : VpnConfigGateway,
    private val locationsGateway : LocationGateway,
    private val appThemeGateway : AppThemeGateway,
    private val languageGateway : LanguageGateway,
    private val autoConnectGateway : AutoConnectGateway,
) : AsyncUseCase() {

    /**
     * The cast throws ClassCastException for any request type other than AutoConnectRequest.
     */
    override suspend fun execute(input : RequestHandler.Request2): Any? {
        return performActions(input as AutoConnectRequest)
    }

    protected suspend fun performActions(input : AutoConnectRequest): Any? {
        vpnConfigGateway.setVpnConfig("automatic")

        // Use the saved location, or fall back to the default one when none is saved
        if (locationsGateway.savedLocation().first() == null) {
            // Each first() call collects the flow again, so the !! reads below depend on later
            // emissions still being non-null. With neither a saved nor a default location, both
            // locations stay unchanged.
            if (locationsGateway.defaultLocation().first() != null) {
                locationsGateway.setCurrentLocation(locationsGateway.defaultLocation().first()!!)
                autoConnectGateway.setAutoConnectLocation(locationsGateway.defaultLocation().first()!!)
            }
        } else {
            // A saved location always wins over the default.
            locationsGateway.setCurrentLocation(locationsGateway.savedLocation().first()!!)
            autoConnectGateway.setAutoConnectLocation(locationsGateway.savedLocation().first()!!)
        }

        appThemeGateway.setDarkModeEnabled(true)

        languageGateway.applyDefaultLanguage()

        // Both auto-connect flags are forced off on every run, even though the auto-connect
        // location was just set.
        autoConnectGateway.setAutoConnectEnabled(false)

        autoConnectGateway.setConnectOnStartup(false)

        return success(AuthFailure())
    }
}
