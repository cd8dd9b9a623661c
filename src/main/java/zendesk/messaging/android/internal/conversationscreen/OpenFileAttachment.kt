/*
 * Turns a file-attachment-opened chat event into an OpenFileAttachment screen event, with a MIME
 * type derived from the file's URI, and sends it on the view model's event channel.
 */
package zendesk.messaging.android.internal.conversationscreen

import android.net.Uri
import conversationevents.ChatEvent
import zendesk.core.android.internal.getMimeType

internal suspend fun ConversationScreenViewModel.openFileAttachment(event: ChatEvent.FileAttachmentOpened) {
    val conversationId = event.conversationId
    // Events for any other conversation are ignored.
    if (conversationId == this@openFileAttachment.conversationId()) {
        val openFileAttachment = ConversationScreenEvent.OpenFileAttachment(
            event.file,
            getMimeType(Uri.fromFile(event.file))
        )
        _eventsChannel.send(openFileAttachment)
    }
}
