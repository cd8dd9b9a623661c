package app.subscription4

import androidx.appcompat.app.s_2
import app.json.fromJson2
import app.json.toJson2
import auth2.BaseUnit
import billing.LocalProductStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import preferences.PreferenceStore
import subscription.Slot
import subscription.SubscriptionV3

/**
 * Login, switch-screen and switch-annual keys are kept in global. All other keys are kept in
 * account, so they follow whichever account store is passed.
 */
class SubscriptionPrefs(
    private val account: PreferenceStore,
    private val global: PreferenceStore,
) : LocalProductStore {
    /**
     * These strings are the stored entry names. Changing one, including the capital S in the login
     * key, orphans values already saved under it.
     */
    private val secondTrialKey = "field_second_trial"
    private val subscriptionKey = "field_subscription"
    private val ltoExpireTimeKey = "field_lto_expire_time"
    private val ltoScreenShownKey = "field_lto_screen_shown"
    private val haveToShowLtoKey = "field_have_to_show_lto"
    private val reminderEnabledKey = "field_reminder_enabled"
    private val subscriptionScreenShownAfterOnboardingKey = "field_subscription_screen_shown_after_onboarding"
    private val winbackScreenShownKey = "field_winback_screen_shown"
    private val hasSuccessfulLoginKey = "field_has_Successful_login"
    private val subscriptionAccountKey = "field_subscription_account"
    private val winbackExpireDateKey = "field_winback_expire_date"
    private val gracePeriodUpdatePaymentShownKey = "field_grace_period_update_payment_shown"
    private val gracePeriodExpiredUpdatePaymentShownKey = "field_grace_period_expired_update_payment_shown"
    private val switchScreenShownKey = "field_switch_screen_shown"
    private val switchAnnualExpireDateKey = "field_switch_annual_expire_date"
    private val subscriptionSlotKey = "field_subscription_slot"

    override suspend fun setSecondTrial(value: Boolean) {
        account[secondTrialKey] = value
    }

    override suspend fun setSubscriptionSlot(slot: Slot) {
        account[subscriptionSlotKey] = slot.toJson2()
    }

    override suspend fun setSubscriptionAccount(subscription: SubscriptionV3) {
        account[subscriptionAccountKey] = subscription.toJson2()
    }

    override suspend fun setWinbackExpireDate(value: Long) {
        account[winbackExpireDateKey] = value
    }

    override suspend fun setWinbackScreenShown(value: Boolean) {
        account[winbackScreenShownKey] = value
    }

    override suspend fun setHaveToShowLto(value: Boolean) {
        account[haveToShowLtoKey] = value
    }

    override suspend fun setLtoScreenShown(value: Boolean) {
        account[ltoScreenShownKey] = value
    }

    override suspend fun setSubscriptionScreenShownAfterOnboarding(value: Boolean) {
        account[subscriptionScreenShownAfterOnboardingKey] = value
    }

    override suspend fun setHasSuccessfulLogin() {
        // Written only to global. The account copy of this key is only read by awaitLoginFlow as a
        // fallback.
        global[hasSuccessfulLoginKey] = true
    }

    // entries under the old subscription key are parsed but never emitted
    private val subscriptionFlow get() = account.stringFlow(subscriptionKey).map {
        if (it != null) s_2.a(it.fromJson2(BaseUnit::class.java))
        null
    }

    // falls back to the old subscription entry, which always yields null
    override fun subscriptionAccountFlow() = account.stringFlow(subscriptionAccountKey)
        .map { it?.fromJson2(SubscriptionV3::class.java) ?: subscriptionFlow.first().let { old -> s_2.a(old); null } }

    /**
     * Emits null when no slot has been stored.
     */
    override fun subscriptionSlotFlow() = account.stringFlow(subscriptionSlotKey).map { it?.fromJson2(Slot::class.java) }

    /**
     * Emits null while unset, so there is no zero default for the date.
     */
    override fun ltoExpireTimeFlow() = account.longFlow(ltoExpireTimeKey)

    /**
     * Boolean flags read as false until first written.
     */
    override fun ltoScreenShownFlow() = account.booleanFlow(ltoScreenShownKey).map { it ?: false }

    override fun haveToShowLtoFlow() = account.booleanFlow(haveToShowLtoKey).map { it ?: false }

    override fun winbackScreenShownFlow() = account.booleanFlow(winbackScreenShownKey).map { it ?: false }

    override fun subscriptionScreenShownFlow() = account.booleanFlow(subscriptionScreenShownAfterOnboardingKey).map { it ?: false }

    override fun winbackExpireDateFlow() = account.longFlow(winbackExpireDateKey)

    override fun secondTrialFlow() = account.booleanFlow(secondTrialKey).map { it ?: false }

    /**
     * Once global holds true this returns a one-value flowOf(true) that never updates. Otherwise a
     * true account flag is copied into global first, and the live global flow is returned with
     * false for unset.
     */
    override suspend fun awaitLoginFlow() = global.booleanFlow(hasSuccessfulLoginKey).first()?.takeIf { it }?.let { flowOf(it) }
        ?: account.booleanFlow(hasSuccessfulLoginKey).first()?.takeIf { it }?.also { global[hasSuccessfulLoginKey] = true }
        .let { global.booleanFlow(hasSuccessfulLoginKey).map { it ?: false } }

    //grace period
    override fun gracePeriodUpdatePaymentShownFlow() = account.booleanFlow(gracePeriodUpdatePaymentShownKey).map { it ?: false }

    override suspend fun setGracePeriodUpdatePaymentShown(value: Boolean) {
        account[gracePeriodUpdatePaymentShownKey] = value
    }

    /**
     * Reads the same key that setGracePeriodExpiredUpdatePaymentShown writes, despite the shorter
     * name.
     */
    override fun gracePeriodExpiredFlow() =
        account.booleanFlow(gracePeriodExpiredUpdatePaymentShownKey).map { it ?: false }

    override suspend fun setGracePeriodExpiredUpdatePaymentShown(value: Boolean) {
        account[gracePeriodExpiredUpdatePaymentShownKey] = value
    }

    override fun switchScreenShownFlow() = global.booleanFlow(switchScreenShownKey).map { it ?: false }

    override suspend fun setSwitchScreenShown() {
        global[switchScreenShownKey] = true
    }


    override fun switchAnnualExpireDateFlow() = global.longFlow(switchAnnualExpireDateKey)

    override suspend fun setSwitchAnnualExpireDate(value: Long) {
        global[switchAnnualExpireDateKey] = value
    }
}
