/*
 * Shows a banner whose background and label colours come from the current rendering. When that
 * rendering carries options, it rebuilds the options area as one quick-reply view, coloured and
 * styled from the same rendering. Each render call applies the caller's update to the stored
 * rendering first, so later calls build on earlier ones.
 */
package zendesk.ui.android.conversation.articleviewer.torvirel

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import feedback.TorviRelRendering
import ui.RenderingView
import ui.UiAndroidIds
import ui.UiAndroidLayouts
import zendesk.ui.android.conversation.quickreply.QuickReplyView

internal class ArticleTorviRelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes),
    RenderingView<TorviRelRendering> {

    /**
     * Starts as a default rendering and is replaced by each update function's result in render.
     */
    private var state: TorviRelRendering = TorviRelRendering()

    private val container: ConstraintLayout
    private val options: LinearLayout
    private val label: TextView

    init {
        inflate(context, UiAndroidLayouts.article_feedback_banner_view, this)

        container = findViewById(UiAndroidIds.feedback_banner_container)
        options = findViewById(UiAndroidIds.feedback_banner_options)
        label = findViewById(UiAndroidIds.feedback_banner_label)
    }

    override fun render(renderingUpdate: (TorviRelRendering) -> TorviRelRendering) {
        state = renderingUpdate(state)

        container.setBackgroundColor(state.state.backgroundColor)

        label.setTextColor(state.state.labelColor)

        // Null options leave any earlier options views untouched. Otherwise the old children are
        // removed first, so repeated renders never stack duplicate quick-reply views.
        state.state.options?.let { actions ->
            options.removeAllViews()

            val view = QuickReplyView(context).apply {
                render { quickReply ->
                    quickReply.toBuilder().updateState { feedback ->
                        feedback.copy(options = actions, color = state.state.optionsColor)
                    }.setStyle(state.style).build()
                }
            }

            options.addView(
                view,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }
    }
}
