/*
 * Draws a conversation header into an inflated Material toolbar from a
 * ConversationHeaderRendering. Each render call applies an update function to the stored rendering
 * and then rewrites the toolbar from it. That covers the navigation icon and its click handler,
 * the accessibility of that button, colours, title, subtitle and an optional circular logo. The
 * logo loads asynchronously. Its request handle is disposed before each new load and again when
 * the view leaves the window.
 */
package zendesk.ui.android.conversation.header

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.core.view.children
import com.google.android.material.appbar.MaterialToolbar
import conversationheader.ConversationHeaderRendering
import imageloader.ImageLoader
import imageprovider.ImageLoaderProvider
import imagerequest.ImageRequest
import imagerequest.ImageRequestDisposable
import imagetarget.ImageTarget
import image.transform.CircleCropTransformation
import ui.DimenResources
import ui.DrawableResources
import ui.RenderingView
import ui.StringResources
import ui.UiAndroidIds
import ui.UiAndroidLayouts

/**
 * Inflates a toolbar with a navigation back arrow and text title.
 */
internal class ConversationHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), RenderingView<ConversationHeaderRendering> {

    /**
     * Inflated once at construction, and every render call changes this same toolbar instead of
     * rebuilding views.
     */
    private val toolbar: MaterialToolbar = inflate(context, UiAndroidLayouts.r, this)
        .findViewById(UiAndroidIds.u0)

    /**
     * Holds the last applied rendering. Render passes it to the update, so callers change only the
     * fields they touch.
     */
    private var rendering: ConversationHeaderRendering = ConversationHeaderRendering()

    /**
     * Holds the handle of the latest logo request, kept so the next render or detachment can
     * dispose it.
     */
    private var imageDisposable: ImageRequestDisposable? = null

    init {
        // This identity update draws the default rendering, so the toolbar matches it before any
        // caller renders.
        render { it }
    }

    override fun render(renderingUpdate: (ConversationHeaderRendering) -> ConversationHeaderRendering) {
        // Stored before drawing because the accessibility delegate reads rendering later, when
        // focus changes, and must see the latest colours.
        rendering = renderingUpdate(rendering)

        rendering
            .apply {
                // A back handler selects one title margin and shows the navigation icon. Without
                // one, the other margin is used and the icon and click listener are removed.
                rendering.onBackButtonClicked?.let { onBackButtonClick ->
                    toolbar.setTitleMarginStart(toolbar.resources.getDimensionPixelSize(DimenResources.s))
                    toolbar.setNavigationIcon(DrawableResources.g)
                    // The filter goes on the drawable just installed, so this must follow
                    // setNavigationIcon. A null iconColor leaves the icon untinted.
                    state.iconColor?.let { color ->
                        toolbar.navigationIcon?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                    }
                    toolbar.setNavigationContentDescription(
                        toolbar.resources.getString(StringResources.b)
                    )
                    toolbar.setNavigationOnClickListener { invokeBackClick(onBackButtonClick, it) }
                } ?: run {
                    toolbar.setTitleMarginStart(toolbar.resources.getDimensionPixelSize(DimenResources.t))
                    toolbar.navigationIcon = null
                    toolbar.setNavigationOnClickListener(null)
                }

                // Must run after the icon is set or cleared, because it finds the button by
                // comparing drawables with toolbar.navigationIcon.
                applyNavigationButtonAccessibility()

                // A null colour leaves the previous background in place rather than resetting it,
                // and the same holds for the status bar and title colours below.
                state.backgroundColor?.let { color -> toolbar.background = ColorDrawable(color) }
                // If no Activity is found up the context chain, the status bar colour is left
                // unchanged.
                state.statusBarColor?.let { color -> toolbar.findActivity()?.window?.statusBarColor = color }
                state.titleColor?.let { color ->
                    toolbar.setTitleTextColor(color)
                    toolbar.setSubtitleTextColor(color)
                }

                toolbar.title = state.title
                toolbar.subtitle = state.subtitle

                // Disposes any earlier logo request before deciding on the new one, so only one
                // request handle is kept at a time.
                imageDisposable?.dispose()
                val imageUri = state.imageUri
                if (imageUri != null) {
                    // The requested size bounds the loaded image, and the circle crop then trims
                    // it to a round logo.
                    val maxSize = toolbar.resources.getDimensionPixelSize(DimenResources.d)
                    val imageLoader: ImageLoader = ImageLoaderProvider.getImageLoader(toolbar.context)
                    imageDisposable = imageLoader.enqueue(
                        ImageRequest.Builder(toolbar.context)
                            .data(imageUri)
                            .size(maxSize)
                            .transformations(CircleCropTransformation())
                            .target(object : ImageTarget {
                                // Starting and failing both leave the toolbar untouched, so a
                                // failed load keeps whatever logo was shown before.
                                override fun onStart(drawable: Drawable?) {
                                    // no-op
                                }

                                override fun onError(drawable: Drawable?) {
                                    // no-op
                                }

                                override fun onSuccess(drawable: Drawable) {
                                    toolbar.logo = drawable
                                    toolbar.logoDescription = toolbar.context
                                        .getString(StringResources.f)
                                }
                            }).build()
                    )
                } else {
                    // With no URI the logo is cleared at once, without waiting for any request.
                    toolbar.logo = null
                }
            }
    }

    // Makes the navigation button report its real enabled state to accessibility services
    // and draws a focus ring around it while it has accessibility focus.
    private fun applyNavigationButtonAccessibility() {
        // Checks only the toolbar's direct children. It picks the first ImageButton whose drawable
        // equals the current navigationIcon, and if none matches nothing is changed.
        toolbar.children
            .filter { it is ImageButton }
            .map { it as ImageButton }
            .firstOrNull { it.drawable == toolbar.navigationIcon }
            ?.let { button ->
                button.accessibilityDelegate = object : View.AccessibilityDelegate() {
                    // Runs each time accessibility services build node info for the button, so the
                    // ring follows focus changes instead of being set once.
                    override fun onInitializeAccessibilityNodeInfo(
                        host: View,
                        info: AccessibilityNodeInfo
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info)

                        // Copies the view's own enabled flag onto the node explicitly.
                        info.isEnabled = host.isEnabled
                        if (info.isAccessibilityFocused) {
                            val focusRing = ShapeDrawable(OvalShape())
                            focusRing.paint.style = Paint.Style.STROKE
                            focusRing.paint.strokeWidth =
                                resources.getDimensionPixelSize(DimenResources.x)
                                    .toFloat()
                            // The ring takes the title colour. When that is null, the paint keeps
                            // its default colour.
                            rendering.state.titleColor?.let { focusRing.paint.color = it }
                            button.background = focusRing
                        } else {
                            // When focus leaves, the header background colour is restored, or the
                            // button has no background if that colour is null.
                            button.background =
                                rendering.state.backgroundColor?.let { backgroundColor -> ColorDrawable(backgroundColor) }
                        }
                    }
                }
            }
    }

    private fun invokeBackClick(onBackButtonClick: () -> Unit, view: View) {
        onBackButtonClick()
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears. Returns null once the chain reaches
     * a context that is not a wrapper.
     */
    private fun View.findActivity(): Activity? {
        var context = context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Disposes the pending logo request once the view is detached, so the load is not left
        // tied to a toolbar off screen.
        imageDisposable?.dispose()
    }
}
