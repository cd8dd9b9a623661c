/*
 * Logs a wait-time polling failure at error level with a fixed tag, a fixed message and the
 * throwable.
 */
package zendesk.messaging.android.internal.conversationscreen

import zendesk.logger.Logger

private const val WAIT_TIME_POLLING_ERROR_MESSAGE = "Error polling for wait time banner"

internal fun logWaitTimePollingError(throwable: Throwable) =
    Logger.e("ConversationScreenVM", WAIT_TIME_POLLING_ERROR_MESSAGE, throwable)
