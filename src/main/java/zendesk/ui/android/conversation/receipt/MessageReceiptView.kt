package zendesk.ui.android.conversation.receipt

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import app.receipt.MessageReceiptPosition
import app.receipt.MessageReceiptRendering
import uikit.ColorResources
import uikit.ConversationHeaderIds
import uikit.ConversationHeaderLayout
import uikit.ConversationHeaderStyles
import uikit.Renderable
import uikit.StringResources
import utils.ColorUtils

/**
 * Receipt row whose icon, label, colours and animations depend on the MessageReceiptPosition.
 */
internal class MessageReceiptView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes), Renderable<MessageReceiptRendering> {

    private var rendering = MessageReceiptRendering()

    private val container: LinearLayout
    private val icon: ImageView
    private val statusText: TextView

    init {
        // The receipt theme is applied before inflating so the inflated views resolve its
        // attributes; false keeps attributes the theme already defines.
        context.theme.applyStyle(ConversationHeaderStyles.messageReceiptTheme, false)
        View.inflate(context, ConversationHeaderLayout.messageReceipt, this)

        container = findViewById(ConversationHeaderIds.messageReceiptContainer)
        icon = findViewById(ConversationHeaderIds.messageReceiptIcon)
        statusText = findViewById(ConversationHeaderIds.messageReceiptLabel)

        render { it }
    }

    override fun render(renderingUpdate: (MessageReceiptRendering) -> MessageReceiptRendering) {
        rendering = renderingUpdate.invoke(rendering)

        // When animated, the label keeps its space but stays hidden until the entrance animation
        // reveals it.
        statusText.visibility = if (rendering.state.animated) {
            INVISIBLE
        } else {
            VISIBLE
        }

        statusText.text = rendering.state.text
        // An explicit textColor wins; otherwise the colour comes from the position.
        statusText.setTextColor(rendering.state.textColor ?: getStatusColor(rendering.state.position))

        updateIcons()
        applyStatusVisibility()
    }

    private fun updateIcons() {
        // Icon and label are re-added on every render in a position-specific order; NONE leaves
        // the container empty.
        container.removeAllViews()

        when (rendering.state.position) {
            MessageReceiptPosition.NONE -> {
                // do nothing
            }

            MessageReceiptPosition.INBOUND -> {
                // Inbound and inbound-failed put the icon before the label; the default puts the
                // label first.
                setIconAndLayout(StringResources.receiptInboundIcon, ::addInboundIcons)
            }

            MessageReceiptPosition.OUTBOUND_SENDING -> {
                setIconAndLayout(StringResources.receiptSendingIcon)
            }

            MessageReceiptPosition.OUTBOUND_SENT -> {
                setIconAndLayout(StringResources.receiptSentIcon)
            }

            MessageReceiptPosition.OUTBOUND_FAILED -> {
                setIconAndLayout(StringResources.receiptFailedIcon)
                // Each render in a failed state posts another announcement.
                scheduleAccessibilityAnnouncement()
            }

            MessageReceiptPosition.INBOUND_FAILED -> {
                setIconAndLayout(
                    StringResources.receiptFailedIcon,
                    ::addFailedIcons,
                )
                scheduleAccessibilityAnnouncement()
            }
        }
    }

    /**
     * A null tint leaves any earlier colour filter on the icon.
     */
    private fun setIconAndLayout(@DrawableRes iconResId: Int, layoutMethod: (LinearLayout) -> Unit = ::addStatusViews) {
        icon.setImageResource(iconResId)
        rendering.state.iconTint?.let { iconTint ->
            icon.setColorFilter(
                iconTint,
                PorterDuff.Mode.SRC_IN
            )
        }
        layoutMethod(container)
    }

    private fun addInboundIcons(parentView: LinearLayout) {
        if (rendering.state.showIcon) {
            parentView.addView(icon)
        }
        parentView.addView(statusText)
    }

    private fun addFailedIcons(parentView: LinearLayout) {
        if (rendering.state.showIcon) {
            parentView.addView(icon)
        }
        parentView.addView(statusText)
    }

    private fun addStatusViews(parentView: LinearLayout) {
        parentView.addView(statusText)
        if (rendering.state.showIcon) {
            parentView.addView(icon)
        }
    }

    /**
     * The focus event is posted ACCESSIBILITY_ANNOUNCEMENT_DELAY (500 ms) after render instead of
     * firing at once.
     */
    private fun scheduleAccessibilityAnnouncement() = statusText.postDelayed(
        {
            statusText.sendAccessibilityEvent(
                AccessibilityEvent.TYPE_VIEW_FOCUSED
            )
        },
        ACCESSIBILITY_ANNOUNCEMENT_DELAY
    )

    /**
     * The when is exhaustive, so a new position needs a colour here.
     */
    private fun getStatusColor(position: MessageReceiptPosition): Int {
        return when (position) {
            MessageReceiptPosition.NONE, MessageReceiptPosition.INBOUND -> ColorUtils.getColor(
                context,
                ColorResources.receiptInboundColor
            )

            MessageReceiptPosition.OUTBOUND_SENT, MessageReceiptPosition.OUTBOUND_SENDING ->
                ColorUtils.getColor(
                    context,
                    ColorResources.receiptOutboundColor
                )

            MessageReceiptPosition.OUTBOUND_FAILED, MessageReceiptPosition.INBOUND_FAILED -> ColorUtils.getColor(
                context,
                ColorResources.receiptFailedColor
            )
        }
    }

    /**
     * Applies the status visibility based on the current rendering state.
     *
     * - For OUTBOUND_SENT and OUTBOUND_SENDING, animates the icon entrance.
     *
     * - For OUTBOUND_FAILED and INBOUND_FAILED, shows the failure status text directly.
     *
     * - For other cases, performs no additional status changes.
     */
    private fun applyStatusVisibility() {
        // The entrance only runs when state.animated is true; otherwise render already set the
        // label visible.
        when (rendering.state.position) {
            MessageReceiptPosition.NONE, MessageReceiptPosition.INBOUND -> Unit // No status changes needed.
            MessageReceiptPosition.OUTBOUND_SENDING -> {
                animateIconEntrance()
            } // Animation handles visibility

            MessageReceiptPosition.OUTBOUND_SENT -> {
                animateIconEntrance()
            }

            // Failures show the label at once, with no animation.
            MessageReceiptPosition.OUTBOUND_FAILED, MessageReceiptPosition.INBOUND_FAILED ->
                statusText.visibility = VISIBLE
        }
    }

    /**
     * Scales the icon back to 1.0 around its pivot.
     *
     * After completing the animation, it either continues to an icon pulse or resets the scale,
     * based on the `animated` property of the current rendering state.
     */
    private fun animateIconIn() {
        // Pivot values are in pixels, so scaling grows from near the icon's top-left corner.
        icon.pivotX = 1.5f
        icon.pivotY = 1.0f

        // With animateIconPulse this forms a loop: up to 1.5 over 600 ms, back to 1.0 over 600 ms.
        // The end action rereads the rendering, so animated turning false stops it at the next
        // step.
        icon.animate()
            .scaleX(1.0f)
            .scaleY(1.0f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(DURATION_ICON_ANIMATION_MS)
            .withEndAction { if (rendering.state.animated) animateIconPulse() else resetIconScale() }
            .start()
    }

    /** Resets the icon scale to its default value */
    private fun resetIconScale() {
        icon.animate()
            .scaleX(1.0f)
            .scaleY(1.0f)
            .start()
        icon.clearAnimation()
    }

    /** Animates the icon with a pulsing effect by scaling it up and only triggers again if still animated */
    private fun animateIconPulse() {
        icon.pivotX = 1.5f
        icon.pivotY = 1.0f

        icon.animate()
            .scaleX(1.5f)
            .scaleY(1.5f)
            .setDuration(DURATION_ICON_ANIMATION_MS)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction { if (rendering.state.animated) animateIconIn() else resetIconScale() }
            .start()
    }

    /**
     * Animates the icon's entrance by fading it in and sliding it from above.
     *
     * Also handles post-animation tasks such as managing visibility, animating the status text,
     * and triggering a continuous pulse for messages that are still sending.
     */
    private fun animateIconEntrance() {
        if (rendering.state.animated) {
            // Cancelling first lets a re-render restart the entrance from hidden instead of
            // mid-flight.
            icon.animate().cancel()
            icon.alpha = 0f
            icon.visibility = INVISIBLE
            // The slide starts ICON_OFFSET (12 px) above the rest position and drops to 0 after a
            // 300 ms delay.
            icon.translationY = -ICON_OFFSET

            icon.animate()
                .translationY(0f)
                .setStartDelay(START_DELAY_MS)
                .setDuration(DURATION_MS)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withStartAction { fadeInIcon(icon) }
                .withEndAction { onIconEntranceEnd(icon, this) }
                .start()
        }
    }

    /** Fades in the icon by animating its alpha from 0 to 1 with a predefined delay */
    private fun fadeInIcon(icon: ImageView) {
        icon.animate()
            .alpha(1f)
            .setStartDelay(ALPHA_START_DELAY_MS)
            .setDuration(ALPHA_DURATION_MS)
            .setInterpolator(LinearInterpolator())
            .start()
    }

    /** Handles actions after the icon entrance animation completes */
    private fun onIconEntranceEnd(icon: ImageView, layout: MessageReceiptView) {
        // While sending, the pulse loop starts; for other positions the label is also forced
        // visible.
        icon.visibility = VISIBLE
        layout.fadeInStatusText()
        if (layout.rendering.state.position == MessageReceiptPosition.OUTBOUND_SENDING) {
            layout.animateIconPulse()
        } else {
            layout.statusText.visibility = VISIBLE
        }
    }

    /** Fades in the status text view by animating its alpha from 0 to 1 */
    private fun fadeInStatusText() {
        statusText.animate().cancel()
        // Reset so the fade always starts from fully transparent, even when called again mid-fade.
        statusText.alpha = 0f
        statusText.visibility = INVISIBLE

        statusText.animate()
            .alpha(1f)
            .setDuration(DURATION_MS)
            .withEndAction { makeTextVisible(statusText) }
            .start()
    }

    /** Makes the text view visible */
    private fun makeTextVisible(statusText: TextView) {
        statusText.visibility = VISIBLE
    }

    /**
     * Durations and delays are in milliseconds; ICON_OFFSET is a translation in pixels.
     */
    private companion object {
        /** Delay before sending the accessibility event */
        private const val ACCESSIBILITY_ANNOUNCEMENT_DELAY: Long = 500

        /** Duration of the icon scale animations */
        private const val DURATION_ICON_ANIMATION_MS: Long = 600

        /** Delay before the icon entrance animation begins */
        private const val START_DELAY_MS: Long = 300

        private const val DURATION_MS: Long = 300

        private const val ICON_OFFSET: Float = 12f

        private const val ALPHA_START_DELAY_MS: Long = 100

        private const val ALPHA_DURATION_MS: Long = 200
    }
}
