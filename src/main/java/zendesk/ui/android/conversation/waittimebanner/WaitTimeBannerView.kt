/*
 * Shows a Compose-drawn wait time banner inside an ordinary Android FrameLayout and feeds it from
 * WaitTimeBannerRendering values. Theme colors seed Compose mutable states. The composition reads
 * those states, so any write to them redraws the banner. render applies an update function to the
 * stored rendering and copies its colors and label into the states. The init block adds the
 * ComposeView and then calls render with the identity function, so the default rendering's values
 * replace the theme colors straight away.
 */
package zendesk.ui.android.conversation.waittimebanner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import app.ui.waittime.WaitTimeBannerRendering
import uikit.AttributeColors
import uikit.ConversationHeaderIds
import uikit.Renderable

public class WaitTimeBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), Renderable<WaitTimeBannerRendering> {

    /**
     * Latest rendering; render hands it to each update function, so updates build on the previous
     * result.
     */
    private var state: WaitTimeBannerRendering = WaitTimeBannerRendering()
    private val primaryColor = ContextCompat.getColor(context, AttributeColors.primary)
    /**
     * Kept as Compose state so that writes from render cause the banner to recompose.
     */
    private val primaryColorState = mutableStateOf(Color(primaryColor))
    private val secondaryColor = ContextCompat.getColor(context, AttributeColors.secondary)
    private val secondaryColorState = mutableStateOf(Color(secondaryColor))
    private val tertiaryColor = ContextCompat.getColor(context, AttributeColors.tertiary)
    private val tertiaryColorState = mutableStateOf(Color(tertiaryColor))
    /**
     * Cleared only until the init block's render call sets the default rendering's label.
     */
    private val labelState = mutableStateOf<WaitTimeState>(WaitTimeState.Cleared)

    init {
        val composeView = ComposeView(context)
            .apply {
                // A fixed id gives the ComposeView a stable key for its saved instance state.
                id = ConversationHeaderIds.waitTimeBannerComposeView
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                setContent {
                    // Expansion lives only in the composition, so render never resets it, and
                    // rememberSaveable keeps it across recreation.
                    val bannerExpandState = rememberSaveable { mutableStateOf(false) }
                    // The same three colors fan out to several parameters: the change-agent button
                    // uses tertiary, while the leading icon and the expand/collapse stroke use
                    // primary.
                    WaitTimeBanner(
                        labelState.value,
                        primaryState = primaryColorState.value,
                        tertiaryState = tertiaryColorState.value,
                        changeAgentBtnState = tertiaryColorState.value,
                        leadingIconState = primaryColorState.value,
                        expandCollapseStrokeState = primaryColorState.value,
                        secondaryState = secondaryColorState.value,
                        bannerExpandState = bannerExpandState.value,
                        onUpdateBannerExpandState = { updateValue -> bannerExpandState.value = updateValue }
                    )
                }
            }
        addView(composeView)
        // Identity update: it pushes the default rendering into the Compose states.
        render { it }
    }

    /**
     * Builds the new rendering from the old one, stores it, then writes each color and the label
     * into the states the composition observes.
     */
    override fun render(renderingUpdate: (WaitTimeBannerRendering) -> WaitTimeBannerRendering) {
        val newState: WaitTimeBannerRendering = renderingUpdate(state)
        state = newState
        secondaryColorState.value = Color(newState.state.secondaryColor)
        primaryColorState.value = Color(newState.state.primaryColor)
        tertiaryColorState.value = Color(newState.state.tertiaryColor)
        labelState.value = newState.state.label
    }
}
