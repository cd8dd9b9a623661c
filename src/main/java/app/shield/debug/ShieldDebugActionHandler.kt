/*
 * Turns the debug panel's selected destination into a shield state. It reads the destination and a
 * functional flag from DebugPanelGateway. Destination 8 resolves the state from the current
 * subscription through AntivirusSlotResolver. Every other value opens a fixed antivirus screen and
 * returns a matching fixed state. handle passes straight to process, and each state is wrapped by
 * the inherited createResult.
 */
package app.shield.debug

import antivirus.AntivirusDestination
import app.result2.AppResult
import app.error.onSuccessOrFailure
import coroutine.request.RequestHandler
import debugpanel.DebugPanelGateway
import kotlinx.coroutines.flow.first
import shield.interactor.GetShieldSubscriptionStateInteractor
import shield.interactor.GetShieldSubscriptionStateInteractor.ShieldAction
import shield.interactor.GetShieldSubscriptionStateInteractor.ShieldResult
import shield.ShieldSubscriptionGateway
import app.antivirus.slots.AntivirusSlotResolver
import shieldstate.ErrorShieldState
import shieldstate.ExpiredShieldState
import shieldstate.FallbackShieldState
import shieldstate.IdleShieldState
import shieldstate.ScanSettingsShieldState
import shieldstate.ScanShieldState
import shieldstate.SubscriptionShieldState
import shieldstate.TalleVikShieldState

/**
 * Holds no state of its own, so every call reads fresh values from the gateways.
 */
class ShieldDebugActionHandler(
    private val debugPanelGateway: DebugPanelGateway,
    private val shieldSubscriptionGateway: ShieldSubscriptionGateway,
    private val getShieldSubscriptionStateInteractorImpl: AntivirusSlotResolver,
) : GetShieldSubscriptionStateInteractor() {

    /**
     * Entry point from the base class; it adds no logic before process.
     */
    override suspend fun handle(action: ShieldAction): AppResult<RequestHandler.Result> {
        return process(action)
    }

    protected suspend fun process(action: ShieldAction): AppResult<RequestHandler.Result> {
        // first() takes one snapshot of each flow, suspending until a value arrives. The flag
        // matters only for destinations 1 and 4.
        val debugDestination = debugPanelGateway.destinationFlow().first()
        val debugFunctionalFlag = debugPanelGateway.debugFunctionalFlag().first()

        // Destination 8 resolves the state from the current subscription instead of navigating.
        if (debugDestination == 8) {
            // A null subscription skips the resolver and yields IdleShieldState.
            return shieldSubscriptionGateway.observeShieldSubscription()
                .first()
                ?.let { subscription ->
                    var result: ShieldResult? = null
                    // The success value is cast to ShieldResult inside the callback, so the
                    // resolver must produce that type or the cast throws.
                    val outcome = getShieldSubscriptionStateInteractorImpl.execute(
                        ShieldAction(
                            subscription
                        )
                    ).await().onSuccessOrFailure({ result = it as ShieldResult })
                    // If the callback has not set result during await(), the failure is returned.
                    createResult(result ?: return outcome)
                } ?: createResult(ShieldResult(IdleShieldState()))
        }

        return createResult(
            ShieldResult(
                when (debugDestination) {
                    // For destinations 1 and 4, a true flag opens FIRST_SCAN and false opens scan
                    // settings. The two differ only in the state returned: FallbackShieldState
                    // versus TalleVikShieldState.
                    1 -> when (debugFunctionalFlag) {
                        true -> debugPanelGateway.navigateTo(AntivirusDestination.FIRST_SCAN)
                        false -> debugPanelGateway.navigateTo(AntivirusDestination.ANTIVIRUS_SCAN_SETTINGS)
                    }.run { FallbackShieldState() }

                    // run discards navigateTo's return value, so navigation always happens before
                    // the state is built.
                    2 -> debugPanelGateway.navigateTo(AntivirusDestination.ANTIVIRUS_SUBSCRIPTION_EXPIRED)
                        .run { ExpiredShieldState() }

                    3 -> debugPanelGateway.navigateTo(AntivirusDestination.ANTIVIRUS_TAKE_SLOT)
                        .run { ScanShieldState() }

                    4 -> when (debugFunctionalFlag) {
                        true -> debugPanelGateway.navigateTo(AntivirusDestination.FIRST_SCAN)
                        false -> debugPanelGateway.navigateTo(AntivirusDestination.ANTIVIRUS_SCAN_SETTINGS)
                    }.run { TalleVikShieldState() }

                    // Destinations 5 and 6 both open ANTIVIRUS_SUBSCRIPTION, and 3 and 7 both open
                    // TAKE_SLOT. Only their returned states differ.
                    5 -> debugPanelGateway.navigateTo(AntivirusDestination.ANTIVIRUS_SUBSCRIPTION)
                        .run { ScanSettingsShieldState() }

                    6 -> debugPanelGateway.navigateTo(AntivirusDestination.ANTIVIRUS_SUBSCRIPTION)
                        .run { SubscriptionShieldState() }

                    // Any value not matched here, such as 0 or 9, falls to the else branch and
                    // yields IdleShieldState.
                    7 -> debugPanelGateway.navigateTo(AntivirusDestination.ANTIVIRUS_TAKE_SLOT)
                        .run { ErrorShieldState() }

                    else -> debugPanelGateway.navigateTo(AntivirusDestination.ANTIVIRUS_SUBSCRIPTION)
                        .run { IdleShieldState() }
                }
            )
        )
    }
}
