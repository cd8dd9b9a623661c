/*
 * Refreshes the shield subscription at most once per day of year, and only while the subscription
 * is active and a slot is available. execute reads the subscription, slot and last check time from
 * the gateway flows and compares days. After a successful refresh it saves the current time as the
 * new last check.
 */
package app.antivirus.slots

import app.config.PlanType
import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.flow.first
import token.TokenGateway
import errors.ErrorDispatcher
import shield.ShieldSubscriptionGateway
import shield.licence.ShieldLicenceActiveInteractor

class ShieldLicenceActiveChecker(
    tokenGateway: TokenGateway,
    private val errorDispatcher: ErrorDispatcher,
    private val shieldSubscriptionGateway: ShieldSubscriptionGateway,
    private val calendar: Calendar
) : ShieldLicenceActiveInteractor(tokenGateway, errorDispatcher) {
    override suspend fun execute(request: AutoConnectRequest, tag: String): AppResult<AuthFailure> {
        val isSubscribed = (shieldSubscriptionGateway.observeShieldSubscription().first()?.status ==
                PlanType.active())
        // A missing slot counts as unavailable.
        val isSlotAvailable = (shieldSubscriptionGateway.observeSlot().first())?.isAvailable ?: false
        if (!isSubscribed || !isSlotAvailable) {
            return createResult(AuthFailure())
        }
        val lastCheckTimeCalendar = Calendar.getInstance()
        // A missing last check time falls back to epoch 0.
        lastCheckTimeCalendar.time =
            Date(shieldSubscriptionGateway.observeLastCheckTime().first() ?: 0L)

        // Only the day of year is compared. Seen from day 10, a check on day 9 gives 1 and
        // refreshes, and a check on day 10 gives 0 and returns. Across a year change, day 2 minus
        // day 360 is negative, so it also returns.
        if (calendar[Calendar.DAY_OF_YEAR] - lastCheckTimeCalendar[Calendar.DAY_OF_YEAR] < 1) {
            return createResult(AuthFailure())
        }
        val syncResult = shieldSubscriptionGateway.refreshSubscription(tag)
        return when (syncResult) {
            is ErrorResult -> {
                errorDispatcher.dispatch(syncResult.errors)
                error(syncResult.errors)
            }
            is Success -> {
                shieldSubscriptionGateway.saveLastCheckTime(System.currentTimeMillis())
                createResult(AuthFailure())
            }
        }
    }
}
