package zendesk.ui.android.common.loadmore

import zendesk.logger.Logger

/**
 * Rendering for [LoadMoreView]
 */
internal class LoadMoreRendering constructor(builder: Builder) {

    private companion object

    val onRetryClicked: () -> Unit = builder.onRetryClicked
    val state: LoadMoreState = builder.state

    /**
     * Converts this rendering into a [Builder] for updating this rendering.
     */
    fun toBuilder(): Builder = Builder(this)

    /**
     * Builder class for creating [LoadMoreRendering] instances.
     *
     * Use [Builder] to construct a [LoadMoreRendering] in a fluent manner.
     */
    class Builder {
        // Until setOnRetryClicked is called, a retry click only logs.
        var onRetryClicked: () -> Unit = {
            Logger.log("MessageLoadMoreRendering", "MessageLoadMoreRendering#onRetryClicked == null")
        }
            private set
        var state: LoadMoreState = LoadMoreState()
            private set

        constructor()

        // Copies both fields so toBuilder().build() keeps any value the caller doesn't change.
        constructor(rendering: LoadMoreRendering) : this() {
            this.onRetryClicked = rendering.onRetryClicked
            this.state = rendering.state
        }

        fun setOnRetryClicked(onRetryClicked: () -> Unit): Builder {
            this.onRetryClicked = onRetryClicked
            return this
        }

        // The update receives the current state, e.g. { it.copy(status = FAILED) } changes only
        // the status.
        fun updateState(stateUpdate: (LoadMoreState) -> LoadMoreState): Builder {
            this.state = stateUpdate(this.state)
            return this
        }

        /**
         * Builds a [LoadMoreRendering] with the provided properties.
         */
        fun build(): LoadMoreRendering {
            return LoadMoreRendering(this)
        }
    }

    /**
     * Uses a default Builder: the logging callback and LoadMoreState() defaults.
     */
    internal constructor() : this(Builder())
}
