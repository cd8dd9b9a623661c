/*
 * View holder that renders a load-more row from a LoadMore entry. On each bind it rebuilds the
 * LoadMoreView's rendering. It copies the entry's retry text and colors into the state and maps
 * the entry status to the view's own status enum. It also installs a retry handler that passes the
 * bound entry back to the optional callback.
 */
package zendesk.messaging.android.internal.conversationslistscreen.list

import zendesk.core.ui.android.internal.model.ConversationEntry.LoadMore
import zendesk.core.ui.android.internal.model.ConversationEntry.LoadMoreStatus
import zendesk.ui.android.common.loadmore.LoadMoreState
import zendesk.ui.android.common.loadmore.LoadMoreView

/**
 * Internal ViewHolder to display [LoadMoreView].
 *
 * @property loadMoreView [LoadMoreView] to display.
 * @property onRetryClicked The callback that will be invoked when the retry button is clicked.
 */
internal class ConversationsListLoadMoreViewHolder(
    private val loadMoreView: LoadMoreView,
    private val onRetryClicked: ((LoadMore) -> Unit)?,
) : ConversationsListViewHolder(loadMoreView) {

    /**
     * Starts from the current rendering through toBuilder, so fields not set here keep their
     * earlier values.
     */
    fun onBind(loadMoreEntry: LoadMore) {
        loadMoreView.render { loadMoreRendering ->
            loadMoreRendering
                .toBuilder()
                .onRetryClicked {
                    // The lambda captures this bind's entry, so a retry reports the entry last
                    // bound here. With a null callback, a tap does nothing.
                    onRetryClicked?.invoke(loadMoreEntry)
                }
                .state { state ->
                    state.copy(
                        retryMessage = loadMoreEntry.retryText,
                        progressIndicatorColor = loadMoreEntry.progressBarColor,
                        errorViewColor = loadMoreEntry.failedRetryTextColor,
                        loadMoreStatus = when (loadMoreEntry.status) {
                            // The mapping is one to one across all three statuses. For example,
                            // FAILED on the entry becomes Status.FAILED on the view.
                            LoadMoreStatus.LOADING -> LoadMoreState.Status.LOADING
                            LoadMoreStatus.FAILED -> LoadMoreState.Status.FAILED
                            LoadMoreStatus.NONE -> LoadMoreState.Status.NONE
                        },
                    )
                }.build()
        }
    }
}
