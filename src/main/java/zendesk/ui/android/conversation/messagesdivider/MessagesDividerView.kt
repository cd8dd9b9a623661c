/*
 * Draws a divider made of a text label between two line views, styled from a rendering object. The
 * constructor inflates the layout, looks up the child views and then runs one render with an
 * identity update so the default rendering shows at once. Each later render swaps in the updated
 * rendering and pushes colors, text and text appearance onto the views.
 */
package zendesk.ui.android.conversation.messagesdivider

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import messages.divider.MessagesDividerRendering
import uikit.ConversationHeaderIds
import uikit.ConversationHeaderLayout
import uikit.Renderable

internal class MessagesDividerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes), Renderable<MessagesDividerRendering> {

    private var rendering = MessagesDividerRendering()

    private val textView: TextView
    private val dividerLineStart: View
    private val dividerLineEnd: View
    private val container: ConstraintLayout

    init {
        View.inflate(context, ConversationHeaderLayout.messagesDivider, this)

        textView = findViewById(ConversationHeaderIds.messagesDividerText)
        dividerLineStart = findViewById(ConversationHeaderIds.messagesDividerLineStart)
        dividerLineEnd = findViewById(ConversationHeaderIds.messagesDividerLineEnd)
        container = findViewById(ConversationHeaderIds.messagesDividerContainer)

        // The identity update applies the default rendering; it has to run after the views are
        // looked up, because render writes to them.
        render { it }
    }

    override fun render(renderingUpdate: (MessagesDividerRendering) -> MessagesDividerRendering) {
        // The update function gets the current rendering, so callers change fields relative to
        // what is already shown.
        rendering = renderingUpdate.invoke(rendering)

        // Apply line colors
        rendering.state.lineColor?.let { lineColor ->
            dividerLineStart.setBackgroundColor(lineColor)
        }
        // A null line color leaves both lines' current backgrounds as they are rather than
        // clearing them, and the same holds for the text appearance and text color below.
        rendering.state.lineColor?.let { lineColor ->
            dividerLineEnd.setBackgroundColor(lineColor)
        }

        // Apply text content and styling
        textView.text = rendering.state.text
        rendering.state.textAppearance?.let { textAppearance ->
            TextViewCompat.o(textView, textAppearance)
        }
        // The text color is written after the appearance step, so an explicit color is the last
        // one set on the text.
        rendering.state.textColor?.let { textColor ->
            textView.setTextColor(textColor)
        }
    }
}
