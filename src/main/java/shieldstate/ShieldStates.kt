package shieldstate

/**
 * The states of the antivirus (shield) plan that the slot resolver works out from the account's
 * shield subscription and its device slot; the screens pick what to show by the state's type.
 */
sealed class LoadingShieldState

/** No shield subscription. */
class IdleShieldState : LoadingShieldState()

/** Fully active plan (premium, trial, not canceled, this device holds a slot). */
class TalleVikShieldState : LoadingShieldState()

/** Premium plan holding a slot, past its trial or canceled. */
class FallbackShieldState : LoadingShieldState()

/** Premium plan without a slot and with more slots used than the plan allows. */
class ScanShieldState : LoadingShieldState()

/** Premium plan without a slot, with slots still free. */
class ScanSettingsShieldState : LoadingShieldState()

/** Lapsed premium trial. */
class ExpiredShieldState : LoadingShieldState()

/** Canceled plan, in grace period or trial. */
class ErrorShieldState : LoadingShieldState()

/** Premium plan past its expiry, blocked by the store (grace period). */
class GracePeriodShieldState : LoadingShieldState()

/** Unpaid plan past its expiry, blocked by the store. */
class GracePeriodExpiredShieldState : LoadingShieldState()

/** Any other subscription: the plan is to be bought. */
class SubscriptionShieldState : LoadingShieldState()
