/*
 * Shows quick-reply options as child views of a ConstraintLayout, positioned by a Flow helper.
 * render stores the updated rendering and rebuilds every option view only when the new state
 * differs from the old one, so an update that changes only callbacks keeps the existing views.
 * Each option view gets a generated id, and the Flow references those ids in option order. A click
 * is reported through onOptionSelected, and then every option view that is not selected is
 * disabled.
 */
package zendesk.ui.android.conversation.quickreply

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import quickreply.QuickReplyOption
import quickreply.QuickReplyOptionView
import quickreply.QuickReplyRendering
import uikit.ConversationHeaderIds
import uikit.ConversationHeaderLayout
import uikit.Renderable

internal class QuickReplyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), Renderable<QuickReplyRendering> {

    private var rendering = QuickReplyRendering()

    private val container: ConstraintLayout
    private val optionsFlow: Flow

    init {
        View.inflate(context, ConversationHeaderLayout.quickReply, this)

        container = findViewById(ConversationHeaderIds.quickReplyContainer)
        optionsFlow = findViewById(ConversationHeaderIds.quickReplyFlow)

        // Here old and new states are equal, so no option views are built until a different state
        // arrives.
        render { it }
    }

    override fun render(renderingUpdate: (QuickReplyRendering) -> QuickReplyRendering) {
        val oldState = rendering.state
        rendering = renderingUpdate.invoke(rendering)

        if (oldState != rendering.state) {
            removeOptionViews()
            addOptionViews()
        }
    }

    private fun removeOptionViews() {
        // Walking backward keeps the indexes of children not yet visited valid as views are
        // removed; the Flow stays because it comes from the layout.
        for (i in container.childCount - 1 downTo 0) {
            val childView = container.getChildAt(i)
            if (childView !== optionsFlow) {
                container.removeView(childView)
            }
        }
    }

    private fun addOptionViews() {
        val optionIds = IntArray(rendering.state.options.size)

        rendering.state.options.forEachIndexed { index, option ->
            val optionView = createOptionView(option.id, option.text)
            // The Flow finds its views by id, so each option needs a unique id before it is
            // referenced.
            optionView.id = View.generateViewId()
            container.addView(optionView)
            optionIds[index] = optionView.id
        }

        // For example, three options give an array of three ids in the same order as the options.
        optionsFlow.referencedIds = optionIds
    }

    private fun createOptionView(id: String, text: String): View {
        return QuickReplyOptionView(context).also { optionView ->
            optionView.render { quickReplyOptionRendering ->
                quickReplyOptionRendering.toBuilder()
                    .updateState {
                        // Enabled and selected come from the view-wide state as it is when the
                        // views are rebuilt, so every option gets the same flags.
                        it.updateOption(
                            id,
                            text,
                            rendering.state.enabled,
                            rendering.state.selected
                        )
                    }
                    .setOnOptionClick { selectedId, selectedText -> onOptionClicked(selectedId, selectedText) }
                    .build()
            }
        }
    }

    private fun onOptionClicked(id: String, text: String) {
        // If no callback is set, nothing is reported, but the other options are still disabled
        // below.
        rendering.onOptionSelected?.invoke(QuickReplyOption(id, text))

        // Disable all option views that are not selected
        for (i in 0 until container.childCount) {
            // Children that are not option views, such as the Flow, are skipped.
            val optionViewHolder = container.getChildAt(i) as? QuickReplyOptionView ?: continue
            if (!optionViewHolder.isSelected && optionViewHolder.childCount > 0) {
                // Only the first child of an unselected option view is disabled; option views with
                // no children are left alone.
                optionViewHolder.getChildAt(0).isEnabled = false
            }
        }
    }
}
