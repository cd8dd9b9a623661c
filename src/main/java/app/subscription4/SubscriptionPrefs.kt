package app.subscription4

import app.json.fromJson2
import app.json.toJson2
import billing.LocalProductStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import app.preferences.PreferenceStore
import subscription.Slot
import subscription.SubscriptionV3

/**
 * Keeps subscription and promo-screen state in two preference stores: most keys go to the account
 * store, while the login flag, the switch-screen flag and the switch annual expire date go to the
 * global store. Each setter writes one key, and the matching flow reads that same key back.
 */
class SubscriptionPrefs(
    private val account: PreferenceStore,
    private val global: PreferenceStore,
) : LocalProductStore {
    /**
     * These strings are the stored key names, so renaming one makes values saved under the old
     * name unreadable. The login key is looked up in both stores.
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
        account.putValue(secondTrialKey, value)
    }

    /**
     * The slot is stored as a JSON string and decoded back into a Slot by subscriptionSlotKey's
     * flow.
     */
    override suspend fun setSubscriptionSlot(slot: Slot) {
        account.putValue(subscriptionSlotKey, slot.toJson2())
    }

    /**
     * The subscription is stored as JSON under the account key, not the old subscription key,
     * because subscriptionAccountFlow decodes only this entry.
     */
    override suspend fun setSubscriptionAccount(subscription: SubscriptionV3) {
        account.putValue(subscriptionAccountKey, subscription.toJson2())
    }

    override suspend fun setWinbackExpireDate(value: Long) {
        account.putValue(winbackExpireDateKey, value)
    }

    override suspend fun setWinbackScreenShown(value: Boolean) {
        account.putValue(winbackScreenShownKey, value)
    }

    override suspend fun setHaveToShowLto(value: Boolean) {
        account.putValue(haveToShowLtoKey, value)
    }

    override suspend fun setLtoExpireTime(value: Long) {
        account.putValue(ltoExpireTimeKey, value)
    }

    /**
     * A missing entry reads as false, the same default used by the other boolean flows here.
     */
    override fun reminderEnabledFlow() = account.getBoolean(reminderEnabledKey).map { it ?: false }

    override suspend fun setReminderEnabled(value: Boolean) {
        account.putValue(reminderEnabledKey, value)
    }

    override suspend fun setLtoScreenShown(value: Boolean) {
        account.putValue(ltoScreenShownKey, value)
    }

    override suspend fun setSubscriptionScreenShownAfterOnboarding(value: Boolean) {
        account.putValue(subscriptionScreenShownAfterOnboardingKey, value)
    }

    /**
     * This writes only to the global store; awaitLoginFlow also copies a true account-level flag
     * into the global store.
     */
    override suspend fun setHasSuccessfulLogin() {
        global.putValue(hasSuccessfulLoginKey, true)
    }

    // entries under the old subscription key are never emitted
    private val subscriptionFlow get() = account.getString(subscriptionKey).map { null as SubscriptionV3? }

    // falls back to the old subscription entry, which always yields null
    override fun subscriptionAccountFlow() = account.getString(subscriptionAccountKey)
        .map { it?.fromJson2(SubscriptionV3::class.java) as SubscriptionV3? ?: subscriptionFlow.first() }

    /**
     * Emits null while no slot has been saved; otherwise it emits the decoded JSON.
     */
    override fun subscriptionSlotFlow() = account.getString(subscriptionSlotKey).map { it?.fromJson2(Slot::class.java) as Slot? }

    /**
     * Unlike the boolean flows, the long flows pass the store's value through without a default.
     */
    override fun ltoExpireTimeFlow() = account.getLong(ltoExpireTimeKey)

    override fun ltoScreenShownFlow() = account.getBoolean(ltoScreenShownKey).map { it ?: false }

    override fun haveToShowLtoFlow() = account.getBoolean(haveToShowLtoKey).map { it ?: false }

    override fun winbackScreenShownFlow() = account.getBoolean(winbackScreenShownKey).map { it ?: false }

    override fun subscriptionScreenShownFlow() = account.getBoolean(subscriptionScreenShownAfterOnboardingKey).map { it ?: false }

    override fun winbackExpireDateFlow() = account.getLong(winbackExpireDateKey)

    override fun secondTrialFlow() = account.getBoolean(secondTrialKey).map { it ?: false }

    /**
     * If the global flag is already true, this returns a one-shot flowOf(true) that never updates.
     * Otherwise it reads the account flag once, copies a true value into the global store, and
     * then returns the live global flow with missing values mapped to false. For example, if
     * global is unset and account is true, the global store is set to true and the returned flow
     * emits true.
     */
    override suspend fun awaitLoginFlow(): Flow<Boolean> = global.getBoolean(hasSuccessfulLoginKey).first()?.takeIf { it }?.let { flowOf(it) }
        ?: account.getBoolean(hasSuccessfulLoginKey).first()?.takeIf { it }?.also { global.putValue(hasSuccessfulLoginKey, true) }
        .let { global.getBoolean(hasSuccessfulLoginKey).map { it ?: false } }

    //grace period
    override fun gracePeriodUpdatePaymentShownFlow() = account.getBoolean(gracePeriodUpdatePaymentShownKey).map { it ?: false }

    override suspend fun setGracePeriodUpdatePaymentShown(value: Boolean) {
        account.putValue(gracePeriodUpdatePaymentShownKey, value)
    }

    /**
     * This reads the "expired update payment shown" key written by
     * setGracePeriodExpiredUpdatePaymentShown.
     */
    override fun gracePeriodExpiredFlow() =
        account.getBoolean(gracePeriodExpiredUpdatePaymentShownKey).map { it ?: false }

    override suspend fun setGracePeriodExpiredUpdatePaymentShown(value: Boolean) {
        account.putValue(gracePeriodExpiredUpdatePaymentShownKey, value)
    }

    /**
     * This reads the global store, so it sees the value set by setSwitchScreenShown, which can
     * only set it to true.
     */
    override fun switchScreenShownFlow() = global.getBoolean(switchScreenShownKey).map { it ?: false }

    override suspend fun setSwitchScreenShown() {
        global.putValue(switchScreenShownKey, true)
    }


    override fun switchAnnualExpireDateFlow() = global.getLong(switchAnnualExpireDateKey)

    /**
     * Stored in the global store and read back by switchAnnualExpireDateFlow.
     */
    override suspend fun setSwitchAnnualExpireDate(value: Long) {
        global.putValue(switchAnnualExpireDateKey, value)
    }
}
