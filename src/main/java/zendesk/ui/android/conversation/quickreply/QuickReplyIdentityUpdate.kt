/*
 * Provides a QuickReplyState update function that returns the same state it receives.
 */
package zendesk.ui.android.conversation.quickreply

import quickreplies.QuickReplyState

internal object QuickReplyIdentityUpdate : ((QuickReplyState) -> QuickReplyState) {
  override fun invoke(rendering: QuickReplyState): QuickReplyState = rendering
}
