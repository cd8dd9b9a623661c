/*
 * Decides in the background whether to post the lto notification. It reads the current value of
 * four SubscriptionGateway flows. It stops early when the user is subscribed, the second-trial
 * flag is set, an lto expire time exists, or the lto screen was shown. Otherwise it sets the
 * show-lto flag and posts the notification through NotificationSender. Every path returns success,
 * so WorkManager never retries this work.
 */
package com.jaldatra

import android.content.Context
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.config.PlanType
import app.notify.NotificationInfo
import app.notify.NotificationSender
import app.subscription2.SubscriptionGateway
import com.ralvidor.connect.R
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class BrabeRelWorkManager(
    private val appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params), KoinComponent {


    private val subscriptionService: SubscriptionGateway by inject()
    private val notificationHelper: NotificationSender by inject()


    override suspend fun doWork(): Result {
        // first() suspends until each flow emits and then takes just that value. A null account
        // counts as not subscribed.
        val isSubscribed = subscriptionService.subscriptionAccountFlow().first()?.status == PlanType.SUBSCRIPTION.value
        val isFreeTrialAvailable = !subscriptionService.secondTrialFlow().first()
        val lastNotificationDateTime = subscriptionService.ltoExpireTimeFlow().first()

        val isFreeTrialUsed = subscriptionService.ltoScreenShownFlow().first()

        // All four flows are read before any check, so each of them must emit even when an early
        // exit follows.
        if (isSubscribed) return Result.success()

        if (!isFreeTrialAvailable) return Result.success()

        if (lastNotificationDateTime != null) return Result.success()

        if (isFreeTrialUsed) return Result.success()

        // The flag is set before the notification is posted, so it stays set even if posting
        // fails.
        subscriptionService.setHaveToShowLto(true)

        // The title string is formatted with "60%" as its argument.
        notificationHelper.showNotification(
            appContext.getString(
                R.string.lto_notification_title,
                "60%" ),
            appContext.getString(R.string.lto_notification_message),
            69,
            456,
            NotificationInfo(
                groupId = "lto group id",
                groupName = "lto group named",
                serviceChannelId = "lto service channel id",
                serviceChannelName = "lto service channel name"
            ),
            Uri.parse("deeplink://lto"),
            false,
            true,
            R.mipmap.app_logo,
            R.drawable.notification_small_icon,
            R.color.notification_color
        )

        return Result.success()
    }
}
