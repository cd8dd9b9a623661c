/*
 * Shows a rounded banner that reports loss and recovery of the connection, driven by
 * ConnectionBannerRendering updates passed to render. Each render replaces the stored rendering
 * and rebinds the retry click. Unless the banner is hidden and the state is not Disconnected, it
 * then sets the label, colors and retry button, schedules an accessibility announcement and may
 * fade the view in or out. Visibility, the retry-button flag and the connection state go into
 * SavedState, and restoring replays them through render so the same path rebuilds the UI.
 */
package zendesk.ui.android.common.connectionbanner

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import uiandroid.R as UiAndroidR
import uiandroid.RenderingView
import viewutils.expandTouchArea
import viewutils.obtainDimension
import viewutils.throttledClickListener
import zendesk.ui.android.common.connectionbanner.ConnectionBannerState.ConnectionState
import zendesk.ui.android.common.connectionbanner.ConnectionBannerState.ConnectionState.Connected
import zendesk.ui.android.common.connectionbanner.ConnectionBannerState.ConnectionState.Disconnected
import zendesk.ui.android.common.connectionbanner.ConnectionBannerState.ConnectionState.Reconnected
import zendesk.ui.android.common.connectionbanner.ConnectionBannerState.ConnectionState.Reconnecting

/**
 * A view that shows if lost connection to the server and handles retries when needed. See [ConnectionBannerRendering]
 * for details.
 *
 * @constructor Standard [ViewGroup] constructor.
 *
 * @param context the [Context] this view is attached to.
 * @param attrs if any attributes are statically set on this view with other attributes.
 * @param defStyleAttr an attribute in your theme that overrides the [defStyleRes] attribute.
 * @param defStyleRes points to a style resource that will be used if [defStyleAttr] isn't provided.
 */
public class ConnectionBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), RenderingView<ConnectionBannerRendering> {

    /**
     * Starts from the default rendering; each render lambda receives the stored one, so updates
     * build on the previous rendering rather than replacing it wholesale.
     */
    private var rendering = ConnectionBannerRendering()

    /**
     * Set by the state branch in render and read at its end to decide whether animateVisibility
     * runs; Reconnecting sets it false, so that state never starts a fade.
     */
    private var shouldAnnounce = false
    /**
     * A single drawable is reused: every render recolors it and assigns it again as the container
     * background.
     */
    private val backgroundDrawable = GradientDrawable()
    /**
     * Read once from an integer resource in init and used as the animator's start delay for every
     * fade.
     */
    private val startDelay: Long

    private val container: View
    private val label: TextView
    private val retryButton: ImageView

    /**
     * The style is applied before inflating, and obtainDimension reads connectionBannerRadius from
     * the same theme. The view starts GONE, and render { it } binds the retry listener with the
     * default rendering; since that state is Connected and the view is hidden, render returns
     * early after the binding.
     */
    init {
        context.theme.applyStyle(UiAndroidR.style.ConnectionBannerTheme, false)
        inflate(context, UiAndroidR.layout.zuia_view_connection_banner, this)
        container = findViewById(UiAndroidR.id.zuia_connection_banner)
        label = findViewById(UiAndroidR.id.zuia_banner_label)
        retryButton = findViewById(UiAndroidR.id.zuia_retry_button)
        startDelay = resources.getInteger(UiAndroidR.integer.zuia_connection_banner_start_delay).toLong()
        backgroundDrawable.shape = GradientDrawable.RECTANGLE
        backgroundDrawable.cornerRadius = obtainDimension(context, UiAndroidR.attr.connectionBannerRadius)
        retryButton.expandTouchArea(expandByView = this)
        visibility = GONE
        render { it }
    }

    override fun render(renderingUpdate: (ConnectionBannerRendering) -> ConnectionBannerRendering) {
        rendering = renderingUpdate(rendering)

        // The lambda reads the rendering field at click time, so a click always reaches the
        // onRetryClicked of the latest rendering.
        retryButton.setOnClickListener(throttledClickListener { rendering.onRetryClicked() })

        // While hidden, only Disconnected gets past this check. For example, Reconnecting arriving
        // while GONE cancels any pending fade and changes nothing on screen.
        if (visibility != VISIBLE && rendering.state.connectionState != Disconnected) {
            animate().cancel()
            return
        }

        // These defaults apply to Disconnected and Reconnecting; the success branch swaps in
        // successBackgroundColor.
        var backgroundColor = rendering.state.backgroundColor
        var labelColor = rendering.state.labelColor
        var description = label.text

        when {
            rendering.state.connectionState == Disconnected -> {
                label.setText(UiAndroidR.string.zuia_connection_banner_label_disconnected)
                shouldAnnounce = true
                // The disconnected label, a space and the retry button's content description are
                // joined, so one announcement covers both.
                description = label.text.toString().plus(" ").plus(retryButton.contentDescription)
            }
            rendering.state.connectionState == Reconnecting -> {
                label.setText(UiAndroidR.string.zuia_connection_banner_label_reconnecting)
                shouldAnnounce = false
                description = label.text
            }

            rendering.state.connectionState == Reconnected || rendering.state.connectionState == Connected -> {
                label.setText(UiAndroidR.string.zuia_connection_banner_label_reconnected)
                backgroundColor = rendering.state.successBackgroundColor
                labelColor = rendering.state.labelColor
                // Because of the early return, this branch is reached only while the view is
                // VISIBLE, so this is true here and the fade-out runs.
                shouldAnnounce = visibility == VISIBLE
                onSaveInstanceState()
                description = label.text
            }
        }

        container.contentDescription = description
        // Runs for every state that passes the early check, Reconnecting included, even though
        // that state does not animate.
        announceAfterDelay(description as String)
        backgroundDrawable.setColor(backgroundColor)
        label.setTextColor(labelColor)
        // Tints the retry icon to match the label text.
        retryButton.drawable.setTint(labelColor)
        container.background = backgroundDrawable
        // The retry button shows only when showRetryButton is true and the state is Disconnected.
        retryButton.visibility = when {
            rendering.showRetryButton &&
                rendering.state.connectionState == Disconnected -> VISIBLE
            else -> GONE
        }

        when {
            // Disconnected fades the banner in; Reconnected and Connected fade it out.
            this.shouldAnnounce -> animateVisibility()
        }
    }

    /**
     * Visibility is restored before render runs, so the early-return check sees it: saved GONE
     * with Connected stops after rebinding, while saved VISIBLE with Reconnecting shows the
     * reconnecting label. Only the retry flag and the connection state come from the saved state;
     * the colors and the callback stay those of the current rendering.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            visibility = state.visibility
            render {
                it.toBuilder()
                    .showRetryButton(state.showRetryButton)
                    .updateState { connectionState ->
                        connectionState.copy(connectionState = state.connectionState)
                    }
                    .build()
            }
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        return SavedState(
            superParcelable = super.onSaveInstanceState(),
            visibility = visibility,
            showRetryButton = rendering.showRetryButton,
            connectionState = rendering.state.connectionState
        )
    }

    /**
     * Duration and delay are set on the shared animator first, so the fade started below uses
     * them. Disconnected becomes visible when the fade-in starts; Reconnected and Connected become
     * GONE when the fade-out ends.
     */
    private fun animateVisibility() {
        // Duration is fixed at 300 ms; the delay comes from startDelay.
        animate()
            .setDuration(300L)
            .setStartDelay(startDelay)
        if (rendering.state.connectionState == Disconnected) {
            animate()
                .alpha(1f)
                .withStartAction { visibility = VISIBLE }
                .start()
        }
        if (rendering.state.connectionState == Reconnected || rendering.state.connectionState == Connected) {
            animate()
                .alpha(0f)
                .withEndAction { visibility = GONE }
                .start()
        }
    }

    /**
     * The message is captured now and announced from the label after
     * UI_ACCESSIBILITY_DELAY_MILLIS.
     */
    private fun announceAfterDelay(message: String) {
        label.postDelayed(
            { label.announceForAccessibility(message) },
            UI_ACCESSIBILITY_DELAY_MILLIS
        )
    }

    /**
     * writeToParcel and createFromParcel must keep the same field order: parent state, visibility,
     * the retry flag as 1 or 0, then the connection state's value string.
     */
    internal class SavedState(
        private val superParcelable: Parcelable?,
        var visibility: Int,
        var showRetryButton: Boolean,
        var connectionState: ConnectionState
    ) : BaseSavedState(superParcelable) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(superParcelable, flags)
            out.writeInt(visibility)
            out.writeInt(if (showRetryButton) 1 else 0)
            ConnectionStateParceler.write(connectionState, out, flags)
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
         * loading looks up.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {

            override fun createFromParcel(source: Parcel): SavedState {
                return SavedState(
                    superParcelable = source.readParcelable(SavedState::class.java.classLoader),
                    visibility = source.readInt(),
                    showRetryButton = source.readInt() != 0,
                    connectionState = ConnectionStateParceler.read(source)
                )
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }

            /**
             * Matches on the value string; any unknown string falls back to Connected.
             */
            fun fromValue(stateValue: String): ConnectionState {
                return when (stateValue) {
                    Connected.value -> Connected
                    Disconnected.value -> Disconnected
                    Reconnecting.value -> Reconnecting
                    Reconnected.value -> Reconnected
                    else -> Connected
                }
            }
        }
    }

    internal object ConnectionStateParceler {
        fun write(state: ConnectionState, parcel: Parcel, flags: Int) {
            parcel.writeString(state.value)
        }

        fun read(parcel: Parcel): ConnectionState {
            // A null string becomes "", which fromValue maps to Connected.
            return SavedState.fromValue(parcel.readString() ?: "")
        }
    }

    private companion object {
        /**
         * Fixed delay, in milliseconds, before each accessibility announcement.
         */
        private const val UI_ACCESSIBILITY_DELAY_MILLIS = 3500L
    }
}
