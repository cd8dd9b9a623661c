/*
 * Starts the upload of restored URIs once the fragment is ready, after initialization and after
 * the coordinator appears.
 */
package zendesk.messaging.android.internal.conversationscreen

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun ConversationFragment.restoreUploadWhenReady() {
    withContext(Dispatchers.IO) {
        // A null initializationJob skips this wait.
        initializationJob?.join()

        // Wait up to two seconds for the coordinator to become available.
        withTimeoutOrNull(2000L) {
            while (conversationScreenCoordinator == null) {
                delay(10)
            }
        }

        // If the coordinator is still null after the timeout, the upload action is skipped without
        // error.
        conversationScreenCoordinator?.dispatchUploadFilesForRestoredUrisAction()
    }
}
