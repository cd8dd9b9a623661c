/*
 * Hosts a vertical RecyclerView of conversations and keeps it in step with a
 * ConversationsListRendering that callers change through render. Each render applies the update
 * function to the stored rendering, submits its conversations to the adapter and rebinds the
 * item-click and retry callbacks. A scroll listener tracks the scroll phase in an atomic integer.
 * While the user is scrolling, it calls onLoadMore once the last conversation is shown. It reads
 * renderingState when each event arrives, so it uses the latest rendered list and callback.
 */
package zendesk.messaging.android.internal.conversationslistscreen.list

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import conversations.ConversationsListAdapter
import conversations.ConversationsListRendering
import messaging.R
import ui.Renderer
import java.util.concurrent.atomic.AtomicInteger

internal class ConversationsListView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), Renderer<ConversationsListRendering> {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    /**
     * Resolved lazily because the view exists only after inflate runs in init, so it must not be
     * read before that call.
     */
    private val recyclerViewLazy: Lazy<RecyclerView> = lazy { findViewById(R.id.conversations_list_recycler_view) }
    private val recyclerView: RecyclerView by recyclerViewLazy
    private val adapter: ConversationsListAdapter = ConversationsListAdapter()
    private val layoutManager: LinearLayoutManager =
        LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    private var renderingState: ConversationsListRendering = ConversationsListRendering()
    /**
     * Starts at 0, which equals RecyclerView.SCROLL_STATE_IDLE, and holds the scroll phase that
     * onScrolled checks.
     */
    var state = AtomicInteger(0)

    init {
        inflate(context, R.layout.view_conversations_list, this)
        with(recyclerView) {
            adapter = this@ConversationsListView.adapter
            layoutManager = this@ConversationsListView.layoutManager
            m(
                object : RecyclerView.OnScrollListener() {
                    // Records the scroll state, moving only along idle, dragging and settling transitions.
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        // From idle this takes whatever phase arrives, for example 0 to DRAGGING
                        // on touch. The cases below then move DRAGGING to SETTLING on a fling, and
                        // either phase back to IDLE when scrolling stops.
                        state.compareAndSet(0, newState)
                        when (newState) {
                            RecyclerView.SCROLL_STATE_IDLE -> {
                                if (!state.compareAndSet(RecyclerView.SCROLL_STATE_SETTLING, newState)) {
                                    state.compareAndSet(RecyclerView.SCROLL_STATE_DRAGGING, newState)
                                }
                            }
                            RecyclerView.SCROLL_STATE_DRAGGING -> {
                                state.compareAndSet(0, newState)
                            }
                            RecyclerView.SCROLL_STATE_SETTLING -> {
                                state.compareAndSet(RecyclerView.SCROLL_STATE_DRAGGING, newState)
                            }
                        }
                    }

                    // Asks for more conversations once the last item is visible.
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        val totalItemCount =
                            renderingState.state.conversations.size
                        val lastVisibleItemPosition =
                            this@ConversationsListView.layoutManager.f2()
                        // With 20 conversations this fires at position 19, only while the user is
                        // scrolling and the list is not empty.
                        if (totalItemCount > 0 &&
                            state.get() != RecyclerView.SCROLL_STATE_IDLE &&
                            lastVisibleItemPosition == totalItemCount - 1
                        ) {
                            renderingState.onLoadMore.invoke()
                        }
                    }
                }
            )
        }

        // An identity update runs the first render, which binds the default rendering's list and
        // callbacks to the adapter.
        render { it }
    }

    override fun render(renderingUpdate: (ConversationsListRendering) -> ConversationsListRendering) {
        renderingState = renderingUpdate(renderingState)
        // This callback runs once the adapter has committed the new list, so the check at the top
        // sees the updated items.
        adapter.submitList(renderingState.state.conversations) {
            scrollToTop()
        }
        adapter.setOnListItemClick(renderingState.onListItemClick)
        adapter.setOnRetryLoadMoreClick(renderingState.onRetryLoadMoreClick)
    }

    private fun scrollToTop() {
        val linearLayoutManager =
            recyclerView.layoutManager as? LinearLayoutManager
        linearLayoutManager?.run {
            // The list is moved to position 0 only when its first item is already showing, so a
            // user who has scrolled down keeps their place when new data arrives.
            val firstVisibleItemPosition = a2()
            if (firstVisibleItemPosition == 0) {
                recyclerView.z1(0)
            }
        }
    }

    companion object
}
