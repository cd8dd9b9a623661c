/*
 * A frame view that draws a circular progress indicator from a LoadingState. Construction applies
 * the header theme overlay, inflates the layout into itself and looks up the indicator. Each
 * render call then feeds the held state to the caller's update function. It keeps the result and
 * sets the indicator's visibility and colour from it.
 */
package zendesk.ui.android.conversations

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.progressindicator.CircularProgressIndicator
import loading.LoadingState
import uikit.ConversationHeaderIds
import uikit.ConversationHeaderLayout
import uikit.ConversationHeaderStyles
import uikit.Renderable

class LoadingIndicatorView
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr, defStyleRes),
    Renderable<LoadingState> {
        private var state: LoadingState = LoadingState()

        private val indicator: CircularProgressIndicator

        init {
            // The overlay is applied before inflation so the inflated indicator resolves its
            // attributes from it.
            context.theme.applyStyle(ConversationHeaderStyles.themeOverlay, false)
            inflate(context, ConversationHeaderLayout.loadingIndicatorView, this)
            indicator = findViewById(ConversationHeaderIds.loadingIndicator)
        }

        override fun render(renderingUpdate: (LoadingState) -> LoadingState) {
            // The update receives the previous state, starting from a default LoadingState, so
            // callers can change only the fields they need.
            state = renderingUpdate(state)
            val indicatorColor = state.indicatorState.color
            indicator.visibility =
                if (state.indicatorState.isVisible) {
                    View.VISIBLE
                } else {
                    // GONE rather than INVISIBLE, so a hidden indicator takes no layout space.
                    View.GONE
                }
            indicator.setIndicatorColor(indicatorColor)
        }
    }
