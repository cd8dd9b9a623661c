/*
 * Renders a Material button from an immutable ButtonRendering. render applies an update function
 * to the stored state, then pushes text, colours, click handling and clickability onto the view.
 * While the state is loading, the text is hidden and the width is held. An animated vector icon is
 * shown and is restarted by an animation callback each time it ends. Tint and corner shape are
 * applied in posted runnables. The init block runs render once with the identity update, so the
 * default state takes effect at construction.
 */
package zendesk.ui.android.common.button

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.ShapeAppearanceModel
import zendesk.ui.android.R
import zendesk.ui.android.Renderable
import zendesk.ui.android.internal.debounceClickListener
import zendesk.ui.android.internal.resolveColorAttr

internal class ButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.buttonViewStyle,
) : MaterialButton(
    context,
    attrs,
    defStyle
), Renderable<ButtonRendering> {

    /**
     * This can be null if the drawable cannot be created; render then skips the icon, the
     * clickability from state and the corner steps.
     */
    private val loadingIcon: AnimatedVectorDrawableCompat? = AnimatedVectorDrawableCompat.create(
        context,
        R.drawable.button_loading_animation
    )

    private val animationCallback = object : Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable) {
            // The animation restarts only while the state is still loading, which gives a
            // continuous loop.
            if (viewState.state.isLoading) {
                Runnable { restartLoadingIcon() }.run()
            }
        }

        private fun restartLoadingIcon() {
            loadingIcon?.start()
        }
    }

    private var viewState: ButtonRendering = ButtonRendering()

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        render {
            it
        }
    }

    override fun render(renderingUpdate: (ButtonRendering) -> ButtonRendering) {
        viewState = renderingUpdate(viewState)

        text = if (viewState.state.isLoading) "" else viewState.state.text
        // The debounced listener reads viewState at click time, so it calls the callback from the
        // latest rendering.
        setOnClickListener(debounceClickListener { viewState.onButtonClicked.invoke() })

        setBackgroundColor(viewState.state.backgroundColor ?: resolveColorAttr(context, i.a_2.q))

        viewState.state.textColor?.let { setTextColor(it.toInt()) }
        elevation = 0f
        // A loading button is made unclickable here, before the icon block can return early.
        isClickable = !viewState.state.isLoading

        loadingIcon?.let { loadingIcon ->

            if (viewState.state.isLoading && loadingIcon.isRunning) {
                // When the button is already loading with the icon running, render returns so that
                // a re-render does not restart the animation; the button stays unclickable from
                // the earlier assignment.
                return
            }

            viewState.state.loadingColor?.let { drawableColor ->
                post {
                    applyTint(drawableColor.toInt())
                }
            }

            if (viewState.state.isLoading) {
                // Holds the current width so that clearing the text does not shrink the button.
                minimumWidth = width
                contentDescription = resources.getString(R.string.button_loading_content_description)
                icon = loadingIcon
                loadingIcon.registerAnimationCallback(animationCallback)
                loadingIcon.start()
            } else {
                minimumWidth = 0
                textScaleX = 1f
                contentDescription = null
                icon = null
                // Detaches the drawable callback and stops the loop; the animation callback then
                // sees isLoading false and does not restart it.
                loadingIcon.setCallback(null)
                loadingIcon.stop()
            }

            isClickable = viewState.state.isClickable

            // Set button corner radius
            val typedValue = TypedValue().apply {
                context.resources.getValue(R.dimen.button_corner_radius, this, true)
            }
            val cornerRadius = typedValue.float

            val maxLines = resources.getInteger(R.integer.button_corner_radius_min_lines)

            // This is posted because lineCount is known only after layout; rounded corners apply
            // only when the text spans at least that many lines.
            post {
                if (lineCount >= maxLines) {
                    shapeAppearanceModel = ShapeAppearanceModel()
                        .withCornerSize(cornerRadius)
                }
            }
        }
    }

    private fun ButtonView.applyTint(drawableColor: Int) {
        loadingIcon?.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(drawableColor, BlendModeCompat.SRC_ATOP)
        )
    }
}
