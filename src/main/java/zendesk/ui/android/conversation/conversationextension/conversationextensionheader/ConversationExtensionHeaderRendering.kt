/*
 * Holds a menu-item tap callback and a header state, and both stay fixed after construction. A
 * mutable Builder assembles them: toBuilder copies both values into a new Builder, the setters
 * change them, and build makes a new rendering from them. Until a callback is set, taps only log a
 * message.
 */
package zendesk.ui.android.conversation.conversationextension.conversationextensionheader

import zendesk.logger.Logger

private const val TAG = "ConversationExtensionHeaderRendering"

/*
 * The rendering for a conversation extension header.
 */
class ConversationExtensionHeaderRendering(builder: Builder) {

    /**
     * This is called when a menu item is tapped.
     */
    public val onMenuItemClicked: (ConversationExtensionHeaderState.MenuItem) -> Unit = builder.onMenuItemClicked

    /**
     * The rendering state.
     */
    public val state: ConversationExtensionHeaderState = builder.state

    constructor() : this(Builder())

    /**
     * Returns a [Builder] initialised from this rendering.
     */
    public fun toBuilder(): Builder =
        Builder(this)

    private companion object

    class Builder {

        /**
         * The default callback logs under TAG instead of failing, so a rendering built without
         * setOnMenuItemClicked still accepts taps.
         */
        internal var onMenuItemClicked: (ConversationExtensionHeaderState.MenuItem) -> Unit =
            { Logger.log(TAG, "onMenuItemClicked == null") }

        internal var state: ConversationExtensionHeaderState = ConversationExtensionHeaderState()

        internal constructor()

        /**
         * Copies the rendering's current callback and state, so a Builder started from toBuilder
         * changes only what its setters touch.
         */
        internal constructor(rendering: ConversationExtensionHeaderRendering) {
            onMenuItemClicked = rendering.onMenuItemClicked
            state = rendering.state
        }

        public fun build(): ConversationExtensionHeaderRendering =
            ConversationExtensionHeaderRendering(this)

        public fun setOnMenuItemClicked(onMenuItemClicked: (ConversationExtensionHeaderState.MenuItem) -> Unit): Builder = apply {
            this.onMenuItemClicked = onMenuItemClicked
        }

        /**
         * The update receives the state held so far, so successive calls compose. For example, one
         * call setting the title and a second setting showBackButton keep both changes.
         */
        public fun updateState(stateUpdate: (ConversationExtensionHeaderState) -> ConversationExtensionHeaderState): Builder = apply {
            state = stateUpdate(state)
        }
    }
}
