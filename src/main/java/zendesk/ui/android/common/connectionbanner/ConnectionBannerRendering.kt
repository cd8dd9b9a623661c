package zendesk.ui.android.common.connectionbanner

import zendesk.logger.Logger

/**
 * Immutable; change it through toBuilder(), then build().
 */
public class ConnectionBannerRendering(builder: Builder) {

    public val onRetryClicked: () -> Unit = builder.onRetryClicked
    public val showRetryButton: Boolean = builder.showRetryButton
    public val state: ConnectionBannerState = builder.state

    public constructor() : this(Builder())

    /**
     * @return a [Builder] initialized with this object's retry callback, retry button visibility and state.
     */
    public fun toBuilder(): Builder = Builder(this)

    /**
     * Defaults: a retry callback that only logs, a default ConnectionBannerState, and a visible
     * retry button.
     */
    public class Builder() {

        /**
         * The callback function that's called when the retry button is clicked.
         */
        public var onRetryClicked: () -> Unit = {
            Logger.log("ConnectionBannerRendering", "ConnectionBannerRendering#onRetryClicked == null")
        }
            private set

        /**
         * The state of the [ConnectionBannerView]. Contains data such as the connection state, label color and background color. See
         * [ConnectionBannerState] for more details.
         */
        public var state: ConnectionBannerState = ConnectionBannerState()
            private set

        /**
         * Whether or not the retry button should be shown.
         */
        public var showRetryButton: Boolean = true
            private set

        // Takes the retry callback, the retry button visibility and the state from an existing rendering.
        internal constructor(rendering: ConnectionBannerRendering) : this() {
            onRetryClicked = rendering.onRetryClicked
            showRetryButton = rendering.showRetryButton
            state = rendering.state
        }

        public fun build(): ConnectionBannerRendering = ConnectionBannerRendering(this)

        /**
         * Sets [onRetryClicked].
         */
        public fun onRetryClicked(onRetryClicked: () -> Unit): Builder = apply {
            this.onRetryClicked = onRetryClicked
        }

        /**
         * Sets [showRetryButton].
         */
        public fun showRetryButton(showRetryButton: Boolean): Builder = apply {
            this.showRetryButton = showRetryButton
        }

        /**
         * Creates a new instance of [ConnectionBannerState] using [stateUpdate] applied on the current one.
         */
        public fun updateState(stateUpdate: (ConnectionBannerState) -> ConnectionBannerState): Builder = apply {
            // The lambda gets the current state; returning it unchanged keeps it as is.
            state = stateUpdate.invoke(state)
        }
    }
}
