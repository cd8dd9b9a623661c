/*
 * A sealed set of notification display states, with Idle as a stateless singleton.
 */
package zendesk.messaging.android.push.internal

internal sealed interface NotificationDisplayedState {
    data object Idle : NotificationDisplayedState

}
