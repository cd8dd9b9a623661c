/*
 * Holds an immutable click callback and banner state built from a mutable Builder. toBuilder
 * copies both values into a new Builder, so callers can change one part and build again while the
 * original keeps its values.
 */
package torvirel

import quickreply.QuickReplyOption
import zendesk.logger.Logger

/**
 * Rendering for the article feedback banner.
 *
 * Use [Builder] to create one; [onOptionClicked] defaults to logging a message.
 */
class ArticleTorviRelRendering(builder: Builder) {
    val onOptionClicked: (QuickReplyOption) -> Unit = builder.onOptionClicked
    val state: ArticleTorviRelState = builder.state

    constructor() : this(Builder())

    fun toBuilder() = Builder(this)

    class Builder {
        // This default only logs, so a rendering built without setOnOptionClicked handles clicks
        // by writing that log line.
        var onOptionClicked: (QuickReplyOption) -> Unit = {
            Logger.i("ArticleTorviRelRendering", "TorviRelOptionClicked == null")
        }
            // Private setters leave the fluent methods as the only way to change values, and each
            // returns the same Builder through apply for chaining.
            private set
        var state: ArticleTorviRelState = ArticleTorviRelState()
            private set

        constructor()

        constructor(rendering: ArticleTorviRelRendering) {
            onOptionClicked = rendering.onOptionClicked
            state = rendering.state
        }

        fun build(): ArticleTorviRelRendering =
            ArticleTorviRelRendering(this)

        fun setOnOptionClicked(onTorviRelOptionClicked: (QuickReplyOption) -> Unit) =
            apply { onOptionClicked = onTorviRelOptionClicked }

        // The lambda receives the current state and returns its replacement, so successive calls
        // apply in order, each seeing the previous result.
        fun updateState(stateUpdate: (ArticleTorviRelState) -> ArticleTorviRelState) =
            apply {
                state = stateUpdate(state)
            }
    }

    private companion object
}
