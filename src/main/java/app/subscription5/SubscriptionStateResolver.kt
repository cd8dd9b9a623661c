/*
 * Maps a subscription record and the current slot info to a Code, and records the chosen user type
 * as an analytics property. Each call first stores the record and the first emitted slot value in
 * fields. The private checks all read those fields, so they may only run after both are set in the
 * same call. resolveState tests the checks in a fixed order, and the first match decides the Code.
 * Only checkTrialStatus and checkPremiumAccess read the remote subscription flow.
 */
package app.subscription5

import analytics.AnalyticsApi
import app.config.PlanCategory
import app.config.PlanType
import config.RecurringType
import config.StoreType
import app.device2.DeviceUtils
import app.subscription2.SubscriptionGateway
import app.subscription2.SubscriptionStatusUseCase
import app.result2.AppResult
import kotlinx.coroutines.flow.first
import auth2.Code
import auth2.EightUnits
import auth2.ElevenUnits
import auth2.FiveUnits
import auth2.FourUnits
import auth2.FourteenUnits
import auth2.OneUnit
import auth2.SevenUnits
import auth2.SixUnits
import auth2.SpanUnits
import auth2.ThirteenUnits
import auth2.ThreeUnits
import auth2.TwelveUnits
import subscription.Slot
import subscription.SubscriptionV3
import analytics.AnalyticsProvider

/**
 * UseCase to check & return user subscription status
 */
internal class SubscriptionStateResolver(private val subscriptionGateway: SubscriptionGateway, private val analyticsApi: AnalyticsApi, private val deviceUtilsProvider: DeviceUtils) : SubscriptionStatusUseCase() {
    private lateinit var subscription: SubscriptionV3
    private var trialInfo: Slot? = null
    override suspend fun handle(request: Request): AppResult<Response> {
        return resolveSubscriptionState(request)
    }
    
    protected suspend fun resolveSubscriptionState(request: Request): AppResult<Response> {
        // A null subscription returns OneUnit at once, without reading the gateway or sending
        // analytics.
        val delegate = request.subscription ?: return createResult(Response(OneUnit()))
        subscription = delegate
        // Suspends until the slot flow emits, and keeps only that first value; it may be null.
        trialInfo = subscriptionGateway.subscriptionSlotFlow().first()
        val purchaseStatus = resolveState()
        return createResult(Response(purchaseStatus))
    }
    
    /**
     * The remote flow is read only when the subscription is expired and its gateway equals the
     * STORE label; otherwise this returns false without suspending.
     */
    private suspend fun checkPremiumAccess(): Boolean = if (isSubscriptionExpired() && isPremium()) {
        fetchRemoteStatus()
    } else {
        false
    }
    
    /**
     * True when the subscription is not active, auto-renews, and is either expired or billed
     * through Google Play.
     */
    private fun isSubscriptionInactive(): Boolean = if (!isSubscriptionActive() && (isSubscriptionExpired() || hasStoreBilling()) && isAutoRenewing()) {
        true
    } else {
        false
    }
    
    /**
     * Compares gateway with PlanCategory.STORE.value, while isPremium compares it with the label.
     */
    private fun isCanceledSubscription(): Boolean = subscription.gateway == PlanCategory.STORE.value
    private suspend fun checkTrialStatus(): Boolean = if (isSubscriptionActive() && isPremium()) {
        !fetchRemoteStatus()
    } else {
        false
    }
    
    private fun isGracePeriodCandidate(): Boolean = if (!isSubscriptionActive() && isSubscriptionExpired() && !hasTrialRemaining()) {
        true
    } else {
        false
    }
    
    /**
     * The billing clause reduces to "not billed through Google Play, or auto-renewing".
     */
    private fun isFreeAfterPremium(): Boolean = if (isSubscriptionActive() && hasTrialRemaining() && !isSubscriptionExpired() && (!hasStoreBilling() || (hasStoreBilling() && isAutoRenewing()))) {
        true
    } else {
        false
    }
    
    /**
     * Order decides overlaps. An active record with no trial remaining stops at isFullSlots with
     * FiveUnits, so the remote flow is never queried. An inactive, Google Play, non-renewing
     * record reaches isCanceledDisabled, giving ElevenUnits, before isSubscriptionInactive runs.
     * "premium end" is tracked for EightUnits and for both SixUnits branches.
     */
    private suspend fun resolveState(): Code = when {
        isCanceledActive() -> {
            trackUserType("canceled active")
            TwelveUnits()
        }
        
        isFreeAfterPremium() -> {
            trackUserType("premium")
            SevenUnits()
        }
        
        isFullSlots() -> {
            trackUserType("full slots")
            FiveUnits()
        }
        
        isCanceledDisabled() -> {
            trackUserType("canceled disabled")
            ElevenUnits()
        }
        
        isSubscriptionInactive() -> {
            trackUserType("premium end")
            EightUnits()
        }
        
        isPremiumEnded() -> {
            trackUserType("premium end")
            SixUnits()
        }
        
        checkTrialStatus() -> {
            trackUserType("trial")
            ThreeUnits(subscription.expiryTime, subscription.expiryTime)
        }
        
        checkPremiumAccess() -> {
            trackUserType("trial end")
            SpanUnits(subscription.expiryTime, subscription.expiryTime)
        }
        
        isGracePeriodCandidate() -> {
            trackUserType("trial end")
            FourUnits()
        }
        
        isInGracePeriod() -> {
            trackUserType("grace period")
            ThirteenUnits()
        }
        
        isGracePeriodExpired() -> {
            trackUserType("grace period expired")
            FourteenUnits()
        }
        
        else -> {
            trackUserType("premium end")
            SixUnits()
        }
    }
    
    /**
     * The property key depends on the VPN check, and the value is sent only to the Amplitude
     * provider.
     */
    private fun trackUserType(state: String) {
        if (!deviceUtilsProvider.isVpnConnected()) {
            analyticsApi.authService.setUserProperty("user type vpn", state, arrayOf(AnalyticsProvider.AMPLITUDE))
        } else {
            analyticsApi.authService.setUserProperty("user type", state, arrayOf(AnalyticsProvider.AMPLITUDE))
        }
    }
    
    /**
     * Get the first subscription status emitted by the gateway
     */
    private suspend fun fetchRemoteStatus(): Boolean = subscriptionGateway.subscriptionFlow().first()
    
    /**
     * Check subscription status is active
     */
    private fun isSubscriptionActive(): Boolean = subscription.status == PlanType.SUBSCRIPTION.value
    
    /**
     * Check subscription purchased in store;
     */
    private fun hasStoreBilling(): Boolean = subscription.statusAutoRenew == StoreType.GOOGLE_PLAY.value
    
    /**
     * Get subscription expiry status
     */
    private fun isSubscriptionExpired(): Boolean {
        // Compares expiryTime with the current time in epoch seconds, and also needs startTime
        // before expiryTime. With now at 2000 and expiryTime 1000, a startTime of 500 counts as
        // expired, but a startTime of 1000 does not.
        if (subscription.expiryTime < System.currentTimeMillis() / 1000 && subscription.startTime < subscription.expiryTime) return true
        return false
    }
    
    /**
     * Get has trial time to use
     */
    private fun hasTrialRemaining(): Boolean {
        // The elvis operators bind before the comparison, giving (used ?: 0) < (total ?: 0). With
        // used 2 and total 3 this returns true. A null trialInfo gives 0 < 0, so it returns false.
        if (trialInfo?.isAvailable == true || trialInfo?.used ?: 0 < trialInfo?.total ?: 0) return true
        return false
    }
    
    /**
     * if `auto` user's subscription auto will be renewed
     */
    private fun isAutoRenewing(): Boolean = subscription.recurringType == RecurringType.AUTO.value
    
    private fun isPremium(): Boolean = subscription.gateway == PlanCategory.STORE.label
    
    /**
     * Premium user with store & has remaining days & (time) & with canceled state
     */
    private fun isCanceledActive(): Boolean {
        // Active, billed through Google Play, not auto-renewing, not expired and with trial
        // remaining. This is tested first, so it wins over every other case.
        if (isSubscriptionActive() && hasStoreBilling() && !isAutoRenewing() && !isSubscriptionExpired() && hasTrialRemaining()) return true
        return false
    }
    
    /**
     * Inactive user with store & canceled state
     */
    private fun isCanceledDisabled(): Boolean {
        if (!isSubscriptionActive() && hasStoreBilling() && !isAutoRenewing()) return true
        return false
    }
    
    /**
     * Active user without remaining days & (time)
     */
    private fun isFullSlots(): Boolean {
        // Any active record without trial remaining matches here, so later checks that need an
        // active subscription only see records with trial remaining.
        if (isSubscriptionActive() && !hasTrialRemaining()) return true
        return false
    }
    
    /**
     * Active & expired user without store billing & with canceled gateway
     */
    private fun isInGracePeriod(): Boolean {
        if (isSubscriptionActive() && isSubscriptionExpired() && !hasStoreBilling() && isCanceledSubscription()) return true
        return false
    }
    
    /**
     * Inactive & expired user with canceled gateway
     */
    private fun isGracePeriodExpired(): Boolean {
        if (!isSubscriptionActive() && isSubscriptionExpired() && isCanceledSubscription()) return true
        return false
    }
    
    private fun isPremiumEnded(): Boolean {
        // Reached only after every earlier check has failed. A startTime of 0 then gives SixUnits.
        if (subscription.startTime == 0L) return true
        return false
    }
}
