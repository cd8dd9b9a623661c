/*
 * Hosts an article header, a content view and a feedback banner, and pushes its own rendering
 * state into each child. Each render call stores the new state, sets the background, rebinds the
 * header and the content, and then either binds the banner or hides it. The banner slides in only
 * when the content reports a successful load while showTorviRel is true. Choosing a banner action
 * passes the action up and slides the banner away. The child lookups are nullable, so each bind is
 * skipped when its id is not in the layout.
 */
package zendesk.ui.android.conversation.articleviewer

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager
import ui.RenderingView
import ui.UiAndroidIds
import ui.UiAndroidLayouts
import viewer.ArticleViewerRendering
import zendesk.ui.android.conversation.articleviewer.articlecontent.ArticleContentState
import zendesk.ui.android.conversation.articleviewer.articlecontent.ArticleContentView
import zendesk.ui.android.conversation.articleviewer.articleheader.ArticleHeaderView
import zendesk.ui.android.conversation.articleviewer.torvirel.ArticleTorviRelView

/**
 * A composite view that showcases an article to the end user. The ArticleViewer is composed of a [header][ArticleHeaderView], a [content][ArticleContentView] view and a [feedback banner][ArticleTorviRelView].
 */
class ArticleViewer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes), RenderingView<ArticleViewerRendering> {

    private var renderingState: ArticleViewerRendering = ArticleViewerRendering()

    // The child views are looked up only after the layout has been inflated.
    init {
        View.inflate(context, UiAndroidLayouts.zui_view_article_viewer, this)
    }

    /**
     * Property initializers run in declaration order, after the init block above. If these lines
     * were moved above it, findViewById would search an empty layout and return null.
     */
    private val headerView = findViewById<ArticleHeaderView>(UiAndroidIds.zd_article_viewer_header)
    private val contentView = findViewById<ArticleContentView>(UiAndroidIds.zd_article_viewer_content)
    private val torviRelView = findViewById<ArticleTorviRelView>(UiAndroidIds.zd_article_feedback_banner)

    private fun bindContent() {
        // Only the listed fields are copied over the child's current state, and any other child
        // fields keep their values. The callbacks are rebound on every render.
        // onAttachmentItemClicked and the others capture the handler held at bind time, while the
        // loading lambda reads renderingState only when it fires.
        contentView?.render { original ->
            original.toBuilder()
                .state { originalState ->
                    originalState.copy(
                        articleData = renderingState.state.articleData,
                        textColor = renderingState.state.textColor,
                        backgroundColor = renderingState.state.backgroundColor,
                        indicatorColor = renderingState.state.indicatorColor,
                        status = renderingState.state.status,
                        attachmentList = renderingState.state.attachmentList,
                        attachmentListTextColor = renderingState.state.attachmentListTextColor,
                        navigationButtonBackgroundColor = renderingState.state.navigationButtonBackgroundColor,
                        focusedStateBorderColor = renderingState.state.focusedStateBorderColor
                    )
                }
                .onAttachmentItemClicked(renderingState.onAttachmentItemClicked)
                .onLoadingUpdated { status ->
                    when (status) {
                        // The banner becomes visible only from this callback, never from render.
                        // For example, with showTorviRel true it stays hidden until the content
                        // reports SUCCESS, then slides up. Any other status leaves its visibility
                        // unchanged.
                        ArticleContentState.Status.SUCCESS -> {
                            torviRelView?.let {
                                // Reads renderingState when the callback fires, so the latest
                                // showTorviRel value decides visibility.
                                animateBannerVisibility(it, this@ArticleViewer, renderingState.state.showTorviRel)
                            }
                        }
                        else -> Unit // no-op
                    }
                }
                .onRetryButtonClicked(renderingState.onRetryButtonClicked)
                .shouldOverrideUrl(renderingState.shouldOverrideUrl)
                .build()
        }
    }

    /**
     * This is only called while showTorviRel is true, so the banner's colors and its action
     * handler are refreshed only in that case.
     */
    private fun bindTorviRel() {
        torviRelView?.render { original ->
            original.toBuilder()
                .state { originalState ->
                    originalState.copy(
                        labelColor = renderingState.state.textColor,
                        backgroundColor = renderingState.state.backgroundColor,
                        optionsColor = renderingState.state.optionsColor,
                        optionsBorderColor = renderingState.state.optionsBorderColor
                    )
                }
                .onAction {
                    // The action is handed to the outer handler first, and then the banner slides
                    // down out of view.
                    renderingState.onAction(it)
                    animateBannerVisibility(torviRelView, this@ArticleViewer, false)
                }
                .build()
        }
    }

    private fun bindHeader() {
        headerView?.render { original ->
            original.toBuilder()
                .state { originalState ->
                    originalState.copy(
                        backgroundColor = renderingState.state.backgroundColor,
                        buttonBackgroundColor = renderingState.state.buttonBackgroundColor,
                        iconColor = renderingState.state.iconColor,
                        showShareButton = renderingState.state.showShareButton,
                        showBackButton = renderingState.state.showBackButton
                    )
                }
                .onMenuItemClicked(renderingState.onMenuItemClicked)
                .build()
        }
    }

    private fun animateBannerVisibility(
        view: ArticleTorviRelView,
        root: ViewGroup?,
        show: Boolean,
        duration: Long = 600L
    ) {
        // The Slide targets only the banner, so the other children change without animation. The
        // default of 600 ms applies unless a caller passes its own duration.
        val transition: Transition = Slide(Gravity.BOTTOM).apply {
            setDuration(duration)
            addTarget(view)
        }
        // With a null root no transition starts, and the visibility change below applies at once.
        root?.let {
            TransitionManager.beginDelayedTransition(root, transition)
        }
        // The change must come after beginDelayedTransition so that the transition captures it and
        // animates it.
        view.isVisible = show
    }

    override fun render(renderingUpdate: (ArticleViewerRendering) -> ArticleViewerRendering) {
        // The state is replaced before any binding, so every bind call below reads the new values.
        renderingState = renderingUpdate(renderingState)

        setBackgroundColor(renderingState.state.backgroundColor)
        bindHeader()
        bindContent()
        if (renderingState.state.showTorviRel) {
            bindTorviRel()
        } else {
            // Hiding here is instant, with no slide. The banner's earlier action handler stays
            // bound until a later render with showTorviRel true rebinds it.
            torviRelView?.isVisible = false
        }
    }
}
