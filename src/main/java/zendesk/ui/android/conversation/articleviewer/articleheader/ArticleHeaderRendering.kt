/*
 * Holds the article header's state and its menu-click callback as an immutable rendering made
 * through Builder. toBuilder copies both fields into a new Builder, so a caller can change one of
 * them and build a fresh rendering while the old one stays unchanged.
 */
package zendesk.ui.android.conversation.articleviewer.articleheader

import zendesk.logger.Logger

internal class ArticleHeaderRendering(builder: Builder) {
    val onMenuItemClicked: ((ArticleHeaderState.HeaderButton) -> Unit) = builder.onMenuItemClicked
    val state: ArticleHeaderState = builder.state

    constructor() :
            this(Builder())

    fun toBuilder(): Builder {
        return Builder(this)
    }

    class Builder {

        /**
         * The default callback only logs that no handler was set, so a click before
         * setOnMenuItemClicked is called does nothing else.
         */
        internal var onMenuItemClicked: ((ArticleHeaderState.HeaderButton) -> Unit) =
            {
                Logger.i("ArticleHeaderRendering", "onMenuItemClicked == null")
            }
        internal var state: ArticleHeaderState = ArticleHeaderState()

        constructor()

        constructor(rendering: ArticleHeaderRendering) {
            onMenuItemClicked = rendering.onMenuItemClicked
            state = rendering.state
        }

        fun build(): ArticleHeaderRendering {
            return ArticleHeaderRendering(this)
        }

        fun setOnMenuItemClicked(onMenuItemClicked: ((ArticleHeaderState.HeaderButton) -> Unit)): Builder {
            this.onMenuItemClicked = onMenuItemClicked
            return this
        }

        /**
         * Applies the function to the current state, so repeated calls compose and each sees the
         * previous result.
         */
        fun updateState(stateUpdate: (ArticleHeaderState) -> ArticleHeaderState): Builder {
            this.state = stateUpdate(this.state)
            return this
        }
    }

    private companion object
}
