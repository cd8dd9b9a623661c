/*
 * Turns an incoming shield action into a shield state and, along the way, sets start destinations,
 * a plan tier and an analytics user property through the injected gateways. handle passes the
 * action to acquireSlot, which stores the action's subscription and the first emitted slot usage
 * in two fields. determineSlotState then tests the predicates in a fixed order, and the first one
 * that holds wins. Each branch runs one side-effect helper before returning its state object.
 * Every predicate reads the shared fields, so they only mean something after acquireSlot has set
 * them for the current call.
 */
package app.antivirus.slots

import account2.AiChatGateway
import analytics.AnalyticsApi
import analytics.AnalyticsProvider
import antivirus.AntivirusGateway
import antivirus.AntivirusDestination
import breach.BreachAlertGateway
import navigation.StartDestination
import gateway.FavoritesGateway
import kotlinx.coroutines.flow.first
import app.plans.PlanTier
import app.purchase.PurchaseType
import app.result2.AppResult
import coroutine.request.RequestHandler
import shield.ShieldSubscriptionGateway
import shield.interactor.GetShieldSubscriptionStateInteractor
import shieldstate.ErrorShieldState
import shieldstate.ExpiredShieldState
import shieldstate.FallbackShieldState
import shieldstate.GracePeriodExpiredShieldState
import shieldstate.GracePeriodShieldState
import shieldstate.IdleShieldState
import shieldstate.LoadingShieldState
import shieldstate.ScanSettingsShieldState
import shieldstate.ScanShieldState
import shieldstate.SubscriptionShieldState
import shieldstate.TalleVikShieldState
import subscription.Slot
import subscription.SubscriptionV3

class AntivirusSlotResolver(
    private val subscriptionGateway: ShieldSubscriptionGateway,
    private val antivirusGateway: AntivirusGateway,
    private val analyticsApi: AnalyticsApi,
    private val quaneTroGateway: BreachAlertGateway,
    private val chatGateway: AiChatGateway,
    private val mockGpsGateway: FavoritesGateway
) : GetShieldSubscriptionStateInteractor() {

    /**
     * Replaced on each call that carries a subscription. A null value makes the predicates fall
     * back to 0 or 0L, so it can never match the code constants.
     */
    private var subscription: SubscriptionV3? = null
    /**
     * Holds the first value emitted by subscriptionGateway.observeSlot(). When it is null,
     * hasValidSlot is false and isSlotLimitExceeded is false.
     */
    private var usage: Slot? = null

    /**
     * Needs all five checks together. The trial code must match while the canceled code must not,
     * and the slot must be available.
     */
    private fun isFullyActiveSubscription(): Boolean =
        hasPremiumPlan() && isTrialPlan() && !isSubscriptionCanceled() && !isInGracePeriod() && hasValidSlot()

    private fun isLapsedPremium(): Boolean =
        !hasPremiumPlan() && isTrialPlan() && !isSubscriptionCanceled()

    /**
     * The middle clause reduces to "not trial, or canceled". For example, used 5 with total 3 and
     * no available slot passes the last two checks.
     */
    private fun isTrialWithSlotLimit(): Boolean =
        hasPremiumPlan() && (!isTrialPlan() || (isTrialPlan() && isSubscriptionCanceled())) &&
                !hasValidSlot() && isSlotLimitExceeded()

    /**
     * Only reached after isTrialWithSlotLimit has failed. It covers premium users with no
     * available slot and usage within the limit, for example used 2 of 3 or used 0 of 0.
     */
    private suspend fun shouldShowDisabled(): Boolean =
        hasPremiumPlan() && !hasValidSlot() && !isSlotLimitExceeded()

    /**
     * Same time window as isUnpaidBlocked, but this one also requires the premium status and
     * excludes the trial code.
     */
    private fun isPremiumBlocked(): Boolean =
        hasPremiumPlan() && isInGracePeriod() && !isTrialPlan() && isSubscriptionBlocked()

    private fun isUnpaidBlocked(): Boolean =
        !hasPremiumPlan() && isInGracePeriod() && isSubscriptionBlocked()

    /**
     * A null subscription or a startTime of 0 both count as none.
     */
    private fun hasNoSubscription(): Boolean =
        (subscription?.startTime ?: 0L) == 0L

    private fun isCanceledOrGrace(): Boolean =
        !hasPremiumPlan() && (isInGracePeriod() || isTrialPlan()) && isSubscriptionCanceled()

    private fun isSubscriptionBlocked(): Boolean {
        val sub = subscription
        // Blocked means the subscription's gateway field equals ExpiryCode.value.
        return sub != null && sub.gateway == AntivirusSlotResolver.ExpiryCode.value
    }

    /**
     * Disjoint from isFullyActiveSubscription: both need a valid slot, but this one needs
     * trial-and-canceled, or no trial and not in the grace window.
     */
    private fun isTrialLimitReached(): Boolean =
        hasPremiumPlan() && hasValidSlot() &&
                ((isTrialPlan() && isSubscriptionCanceled()) || (!isTrialPlan() && !isInGracePeriod()))

    private fun hasValidSlot(): Boolean {
        val u = usage
        return u != null && u.isAvailable
    }

    private fun hasPremiumPlan(): Boolean =
        subscription?.status ?: 0 == AntivirusSlotResolver.PlanTypeCode.value

    private fun isTrialPlan(): Boolean =
        subscription?.statusAutoRenew == AntivirusSlotResolver.SlotKindCode.value

    private fun isInGracePeriod(): Boolean =
        (subscription?.expiryTime ?: 0L) < System.currentTimeMillis() / 1000 &&
                (subscription?.startTime ?: 0L) < (subscription?.expiryTime ?: 0L)

    // True only when some slots are used and more are used than the limit allows
    private fun isSlotLimitExceeded(): Boolean {
        val u = usage
        // With used 4 and total 3 this is true. With used 0 it is false whatever the total.
        return u?.used != 0 && (u?.used ?: 0) > (u?.total ?: 0)
    }

    private fun isSubscriptionCanceled(): Boolean =
        subscription?.recurringType == AntivirusSlotResolver.SubscriptionStatusCode.value

    /**
     * The flag chooses FIRST_SCAN when the antivirus is enabled and ANTIVIRUS_SCAN_SETTINGS
     * otherwise. It sets the MAP tier and records "canceled active".
     */
    private suspend fun runPremiumFirstScan(a1: Boolean) {
        quaneTroGateway.setQuaneTroHolderStartDestination(PurchaseType.WEBVIEW)
        sendChatEntitlement()
        mockGpsGateway.setPlanTier(PlanTier.MAP)
        if (a1) antivirusGateway.saveAntivirusDestination(AntivirusDestination.FIRST_SCAN)
        else antivirusGateway.saveAntivirusDestination(AntivirusDestination.ANTIVIRUS_SCAN_SETTINGS)
        trackAntivirusEvent("canceled active")
    }

    /**
     * Switches every target to the premium side and saves the subscription destination. It sends
     * no analytics.
     */
    private suspend fun refreshSubscription() {
        quaneTroGateway.setQuaneTroHolderStartDestination(PurchaseType.PREMIUM)
        sendPremiumEntitlement()
        mockGpsGateway.setPlanTier(PlanTier.PREMIUM)
        antivirusGateway.saveAntivirusDestination(AntivirusDestination.ANTIVIRUS_SUBSCRIPTION)
    }

    private suspend fun handleChatEntitlement() {
        quaneTroGateway.setQuaneTroHolderStartDestination(PurchaseType.WEBVIEW)
        sendChatEntitlement()
        antivirusGateway.saveAntivirusDestination(AntivirusDestination.ANTIVIRUS_TAKE_SLOT)
        mockGpsGateway.setPlanTier(PlanTier.MAP)
    }

    private suspend fun handleExpiredSubscription() {
        quaneTroGateway.setQuaneTroHolderStartDestination(PurchaseType.PREMIUM)
        sendPremiumEntitlement()
        antivirusGateway.saveAntivirusDestination(AntivirusDestination.ANTIVIRUS_SUBSCRIPTION_EXPIRED)
        mockGpsGateway.setPlanTier(PlanTier.PREMIUM)
    }

    /**
     * Like runPremiumFirstScan, but it sets the PREMIUM tier and leaves the analytics event to its
     * caller.
     */
    private suspend fun handlePremiumFirstScan(a1: Boolean) {
        quaneTroGateway.setQuaneTroHolderStartDestination(PurchaseType.WEBVIEW)
        sendChatEntitlement()
        mockGpsGateway.setPlanTier(PlanTier.PREMIUM)
        if (a1) antivirusGateway.saveAntivirusDestination(AntivirusDestination.FIRST_SCAN)
        else antivirusGateway.saveAntivirusDestination(AntivirusDestination.ANTIVIRUS_SCAN_SETTINGS)
    }

    /**
     * Matches runPremiumFirstScan step for step except for the recorded value, "premium".
     */
    private suspend fun handlePremiumSlotRelease(a1: Boolean) {
        quaneTroGateway.setQuaneTroHolderStartDestination(PurchaseType.WEBVIEW)
        sendChatEntitlement()
        mockGpsGateway.setPlanTier(PlanTier.MAP)
        if (a1) antivirusGateway.saveAntivirusDestination(AntivirusDestination.FIRST_SCAN)
        else antivirusGateway.saveAntivirusDestination(AntivirusDestination.ANTIVIRUS_SCAN_SETTINGS)
        trackAntivirusEvent("premium")
    }

    /**
     * Branch order matters because several predicates can hold at once, and only the first match
     * runs its helper and returns a state.
     */
    private suspend fun determineSlotState(): LoadingShieldState {
        // Only the first emission is read. Any value other than true counts as disabled.
        val isActive = antivirusGateway.observeEnabled().first() == true
        return when {
            isFullyActiveSubscription() -> {
                runPremiumFirstScan(isActive)
                TalleVikShieldState()
            }

            isTrialLimitReached() -> {
                handlePremiumSlotRelease(isActive)
                FallbackShieldState()
            }

            isTrialWithSlotLimit() -> {
                handleChatEntitlement()
                ScanShieldState()
            }

            shouldShowDisabled() -> {
                handleChatEntitlement()
                trackAntivirusEvent("full slots")
                ScanSettingsShieldState()
            }

            isLapsedPremium() -> {
                refreshSubscription()
                trackAntivirusEvent("canceled disabled")
                ExpiredShieldState()
            }

            isCanceledOrGrace() -> {
                handleExpiredSubscription()
                trackAntivirusEvent("premium end")
                ErrorShieldState()
            }

            isPremiumBlocked() -> {
                handlePremiumFirstScan(isActive)
                trackAntivirusEvent("grace period")
                GracePeriodShieldState()
            }

            isUnpaidBlocked() -> {
                handleExpiredSubscription()
                trackAntivirusEvent("grace period expired")
                GracePeriodExpiredShieldState()
            }


            // Produces the same effects and state as the else branch.
            hasNoSubscription() -> {
                refreshSubscription()
                SubscriptionShieldState()
            }

            else -> {
                refreshSubscription()
                SubscriptionShieldState()
            }
        }
    }

    /**
     * Points the chat gateway at the CHAT start destination. The premium variant below uses
     * PREMIUM.
     */
    private suspend fun sendChatEntitlement() {
        chatGateway.updateItem(StartDestination.CHAT)
    }


    private suspend fun sendPremiumEntitlement() {
        chatGateway.updateItem(StartDestination.PREMIUM)
    }

    /**
     * Every outcome is set as the same user property in Amplitude (as the launch sets it). The
     * argument tells the outcomes apart.
     */
    private fun trackAntivirusEvent(s: String) {
        analyticsApi.tracker().setUserProperty(
            "user type antivirus",
            s,
            AnalyticsProvider.AMPLITUDE
        )
    }

    /**
     * All requests go through acquireSlot.
     */
    override suspend fun handle(request: GetShieldSubscriptionStateInteractor.ShieldAction): AppResult<RequestHandler.Result> =
        acquireSlot(request)

    /**
     * Same settings as refreshSubscription but without saving an antivirus destination. It is used
     * only when the action has no subscription.
     */
    private suspend fun refreshPremiumSlot() {
        quaneTroGateway.setQuaneTroHolderStartDestination(PurchaseType.PREMIUM)
        sendPremiumEntitlement()
        mockGpsGateway.setPlanTier(PlanTier.PREMIUM)
    }

    // Without a subscription the premium flow is prepared and the idle state is reported
    private suspend fun acquireSlot(action: GetShieldSubscriptionStateInteractor.ShieldAction): AppResult<RequestHandler.Result> {
        val sub = action.subscription
        // Without a subscription, no slot usage is read and no predicate runs.
        if (sub == null) {
            refreshPremiumSlot()
            return createResult(GetShieldSubscriptionStateInteractor.ShieldResult(IdleShieldState()))
        }
        // Both fields must be set before determineSlotState, because every predicate reads them.
        // Reading the slot suspends until observeSlot emits.
        subscription = sub
        usage = subscriptionGateway.observeSlot().first()
        return createResult(
            GetShieldSubscriptionStateInteractor.ShieldResult(determineSlotState())
        )
    }

    /**
     * Matched against subscription.status in hasPremiumPlan.
     */
    object PlanTypeCode {
        val value: Int = 1
    }

    /**
     * Only value is read, by isTrialPlan against statusAutoRenew.
     */
    object SlotKindCode {
        val value: Int = 1
        private val alternateValue: Int = 2
    }

    /**
     * Matched against recurringType in isSubscriptionCanceled.
     */
    object SubscriptionStatusCode {
        val value = 1
    }

    /**
     * Matched against subscription.gateway in isSubscriptionBlocked.
     */
    object ExpiryCode {
        val value = 13
    }
}
