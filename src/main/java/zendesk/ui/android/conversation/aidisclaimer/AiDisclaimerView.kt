/*
 * Shows a disclaimer row with a sparkles icon and a text label, and tints both from the current
 * rendering state. Each render call passes the stored state through the update function, stores
 * the result and then reapplies the colors. A null color in the state falls back to a color
 * resource from the theme.
 */
package zendesk.ui.android.conversation.aidisclaimer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import disclaimer.AiDisclaimerRendering
import ui.ColorRes
import ui.RenderingView
import ui.StyleRes
import ui.UiAndroidIds
import ui.UiAndroidLayouts
import util.color
import util.viewProperty

/**
 * A view that displays a disclaimer for AI-generated content.
 */
class AiDisclaimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttrs, defStyleRes), RenderingView<AiDisclaimerRendering> {

    private val sparklesImage: ImageView by viewProperty(UiAndroidIds.zd_ic_ai_sparkles)
    private val disclaimerText: TextView by viewProperty(UiAndroidIds.zd_ai_disclaimer_text)
    private var renderingState = AiDisclaimerRendering()

    init {
        // The style is applied before inflation so the inflated layout resolves its attributes
        // from it. Passing false keeps any theme values that are already set.
        context.theme.applyStyle(StyleRes.zui_aiDisclaimerViewStyle, false)
        View.inflate(context, UiAndroidLayouts.zui_view_ai_disclaimer, this)
        // The identity update keeps the default state and only applies the initial colors. It must
        // run after inflation, because the view properties look up children of the inflated
        // layout.
        render { it }
    }

    private fun applyColors() {
        val textColor = renderingState.state.textColor
            ?: color(context, ColorRes.disclaimerTextColor)
        disclaimerText.setTextColor(textColor)

        val sparklesColor = renderingState.state.sparklesColor
            ?: color(context, ColorRes.disclaimerSparklesColor)
        sparklesImage.setColorFilter(sparklesColor)
    }

    override fun render(renderingUpdate: (AiDisclaimerRendering) -> AiDisclaimerRendering) {
        renderingState = renderingUpdate(renderingState)
        applyColors()
    }
}
