package com.jaldatra

import android.content.Context
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.flow.first
import notification.Channel
import notification.NotificationHelper
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import resources.R
import subscription.SubscriptionService
import user.UserRepository

class BrabeRelWorkManager(
    private val appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params), KoinComponent {


    private val subscriptionService: SubscriptionService by inject()
    private val notificationHelper: NotificationHelper by inject()

    private val userRepository: UserRepository by inject()


    /**
     * Shows the offer only if the user is not subscribed, a free trial is available, the trial is
     * unused and no notification time is set. Every path returns success, so no case is retried.
     */
    override suspend fun doWork(): Result {
        val isSubscribed = subscriptionService.isSubscribed().first()
        val isFreeTrialAvailable = subscriptionService.isFreeTrialAvailable().first()
        val lastNotificationDateTime = subscriptionService.lastNotificationDateTime().first()

        val isFreeTrialUsed = userRepository.isFreeTrialUsed().first()

        if (isSubscribed) return Result.success()

        if (!isFreeTrialAvailable) return Result.success()

        // Any non-null time ends the run, whatever its value.
        if (lastNotificationDateTime != null) return Result.success()

        if (isFreeTrialUsed) return Result.success()

        subscriptionService.setFreeTrialAvailable(isFreeTrialAvailable = true)

        // "60%" fills the format argument of the title string.
        notificationHelper.showNotification(
            appContext.getString(
                R.string.lto_notification_title,
                "60%" ),
            appContext.getString(R.string.lto_notification_message),
            69,
            456,
            Channel(
                id = "lto group id",
                name = "lto group named",
                channelId = "lto service channel id",
                channelName = "lto service channel name"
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
