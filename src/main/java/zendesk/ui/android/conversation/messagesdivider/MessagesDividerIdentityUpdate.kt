/*
 * Provides a MessagesDividerState update function that returns the given state unchanged.
 */
package zendesk.ui.android.conversation.messagesdivider

import divider.MessagesDividerState

internal object MessagesDividerIdentityUpdate : Function1<MessagesDividerState, MessagesDividerState> {
  override fun invoke(it: MessagesDividerState): MessagesDividerState = it
}
