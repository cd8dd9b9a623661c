/*
 * Holds a quick-reply option's state and optional click callback, both read from a Builder when
 * the rendering is constructed. toBuilder copies both values into a new Builder so a caller can
 * change one and build a fresh rendering. The no-argument constructor gives default state and no
 * callback.
 */
package zendesk.ui.android.conversation.quickreply

import quickreply.QuickReplyState

internal class QuickReplyOptionRendering(builder: Builder) {

    val onOptionClick: ((id: String, text: String) -> Unit)? = builder.getOnOptionClick()

    val state: QuickReplyState = builder.getState()

    constructor() : this(Builder())

    fun toBuilder(): Builder = Builder(this)

    class Builder {

        private var state: QuickReplyState = QuickReplyState()

        private var onOptionClick: ((id: String, text: String) -> Unit)? = null

        constructor()

        // Copies both fields, so a rebuilt rendering keeps the callback unless setOnOptionClick
        // replaces it.
        constructor(quickReplyOptionRendering: QuickReplyOptionRendering) {
            onOptionClick = quickReplyOptionRendering.onOptionClick
            state = quickReplyOptionRendering.state
        }

        fun build(): QuickReplyOptionRendering = QuickReplyOptionRendering(this)

        // The block receives the current state and its result replaces it; the method returns the
        // same Builder so calls can be chained.
        fun updateState(updateBlock: (QuickReplyState) -> QuickReplyState): Builder {
            state = updateBlock.invoke(state)
            return this
        }

        fun setOnOptionClick(block: ((id: String, text: String) -> Unit)?): Builder {
            onOptionClick = block
            return this
        }

        fun getState(): QuickReplyState = state

        fun getOnOptionClick(): ((id: String, text: String) -> Unit)? = onOptionClick
    }
}
