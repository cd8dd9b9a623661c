/*
 * Holds process-wide push state in a singleton: the latest push token and the notification
 * displayed state, each kept in a MutableStateFlow and exposed internally as a read-only Flow. The
 * token starts empty and the displayed state starts as Idle.
 */
package zendesk.messaging.android.push

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import zendesk.messaging.R
import zendesk.messaging.android.push.internal.NotificationDisplayedState

/**
 * A public Singleton object to help with customizing push notifications.
 */
public object PushNotifications {

    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling the others launched in
     * this scope.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(
        Dispatchers.Default + SupervisorJob()
    )

    private val mutablePushNotificationToken = MutableStateFlow("")

    // Empty tokens are never handed on.
    internal val pushNotificationToken: Flow<String>
        get() = mutablePushNotificationToken.filter { it.isNotEmpty() }

    private val mutableNotificationDisplayed = MutableStateFlow<NotificationDisplayedState>(NotificationDisplayedState.Idle)
    internal val notificationDisplayed: Flow<NotificationDisplayedState>
        get() = mutableNotificationDisplayed

    private var smallNotificationIconId = R.drawable.zma_default_notification_icon
}
