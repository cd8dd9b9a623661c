/*
 * Shows an animated typing indicator and applies colors from the current rendering. Each render
 * call replaces the rendering and resets the background resource. It then colors that background
 * when it is a GradientDrawable and a background color is set, and finally restarts the dot
 * animation and tints it. The init block applies the theme and inflates the layout before the
 * first render, because startAnimation looks up the inflated image view.
 */
package ui.typingindicator

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import uicomponents.ConversationHeaderIds
import uicomponents.ConversationHeaderLayout
import uicomponents.ConversationHeaderStyles
import uicomponents.Renderable
import uicomponents.StringResources

import uiextensions.CancelFlowNavigator

class TypingIndicatorView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), Renderable<TypingIndicatorRendering> {

  private var rendering: TypingIndicatorRendering = TypingIndicatorRendering()

  private var dotsDrawable: AnimatedVectorDrawableCompat? = null

  init {
    context.theme.applyStyle(ConversationHeaderStyles.typingIndicatorTheme, false)
    View.inflate(context, ConversationHeaderLayout.typingIndicator, this)
    // The identity update keeps the default rendering but runs the background and animation steps
    // once.
    render { it }
  }

  private fun startAnimation() {
    val avatar = findViewById<ImageView>(ConversationHeaderIds.typingIndicatorImage)

    // Stops the previous drawable so only the newly started one keeps animating.
    dotsDrawable?.stop()
    dotsDrawable = CancelFlowNavigator.startAnimatedDrawable(
      avatar,
      StringResources.typingIndicatorAnimation,
    )

    // Without a dot color the drawable keeps its own tint.
    rendering.state.dotColor?.let {
      dotsDrawable?.setTint(it)
    }
  }

  override fun render(renderingUpdate: (TypingIndicatorRendering) -> TypingIndicatorRendering) {
    rendering = renderingUpdate(rendering)
    setBackgroundResource(StringResources.typingIndicatorBackground)
    (background as? GradientDrawable)?.let {
      rendering.state.backgroundColor?.let { backgroundColor ->
        it.setColor(backgroundColor)
      }
    }
    startAnimation()
  }
}
