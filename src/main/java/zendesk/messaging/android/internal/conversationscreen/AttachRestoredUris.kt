/*
 * Adds the restored content URIs to this conversation fragment, running the work on the IO
 * dispatcher.
 */
package zendesk.messaging.android.internal.conversationscreen

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ConversationFragment.attachRestoredUris(contentUriList: List<Uri>) {
    withContext(Dispatchers.IO) {
        addRestoredUris(contentUriList)
    }
}
