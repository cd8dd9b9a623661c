/*
 * Shows an error message with a retry button whose text, colors, arrow tint and click action come
 * from a RetryErrorRendering. Unlike the load-more view, init does not call render, so the
 * children keep their layout defaults until the first render. Each render replaces the stored
 * rendering and reapplies every property.
 */
package zendesk.ui.android.common.retryerror

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import rendering.RetryErrorRendering
import uiandroid.DrawableResources
import uiandroid.RenderingView
import uiandroid.StyleRes
import uiandroid.UiAndroidIds
import uiandroid.UiAndroidLayouts
import viewutils.debouncedClickListener
import viewutils.extendTouchArea

/**
 * View that represents generic retryable errors.
 */
class RetryErrorView @JvmOverloads internal constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
    RenderingView<RetryErrorRendering> {

    /**
     * Default rendering until the first render; the click lambda reads this field at click time.
     */
    private var rendering: RetryErrorRendering = RetryErrorRendering()

    private val messageText: TextView
    private val retryButton: TextView

    init {
        context.theme.applyStyle(StyleRes.Zui_Internal_View_RetryError, false)
        inflate(context, UiAndroidLayouts.zui_view_retry_error, this)

        messageText = findViewById(UiAndroidIds.zuia_error_retry_message_text)
        retryButton = findViewById(UiAndroidIds.zuia_error_retry_button)
    }

    override fun render(renderingUpdate: (RetryErrorRendering) -> RetryErrorRendering) {
        rendering = renderingUpdate(rendering)

        // The listener is replaced on every render and wrapped by debouncedClickListener before it
        // reaches onRetryClicked.
        retryButton.setOnClickListener(debouncedClickListener { rendering.onRetryClicked() })

        retryButton.extendTouchArea(this)

        val buttonTextColor = rendering.state.buttonColor
        retryButton.setTextColor(buttonTextColor)
        retryButton.text = rendering.state.buttonText
        // The arrow is wrapped, tinted with the button color and placed at the end position, so it
        // follows layout direction; if the drawable lookup returns null this step is skipped and
        // earlier compound drawables stay.
        ContextCompat.getDrawable(context, DrawableResources.zui_ic_arrow).run {
            this?.let {
                val wrapped = DrawableCompat.wrap(it)
                DrawableCompat.setTint(wrapped, rendering.state.buttonColor)
                retryButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, wrapped, null)
            }
        }

        val messageTextColor = rendering.state.messageColor
        messageText.setTextColor(messageTextColor)
        messageText.text = rendering.state.messageText
    }
}
