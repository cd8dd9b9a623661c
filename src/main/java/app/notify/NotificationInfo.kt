/*
 * Ids and display names of the channel group and channel that a notification is posted under.
 */
package app.notify

data class NotificationInfo(
    val groupId: String,
    val groupName: String,
    val serviceChannelId: String,
    val serviceChannelName: String,
)
