/*
 * Shows a pagination footer that is either a tinted spinner or a tappable retry row, chosen by the
 * status in the current LoadMoreRendering. render applies an update function to the stored
 * rendering and then pushes its colors and text into child views that init looks up once after
 * inflation. Init ends with an identity render, so a new view shows the default rendering, whose
 * status is LOADING.
 */
package zendesk.ui.android.common.loadmore

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import uiandroid.RenderingView
import uiandroid.StringResources
import uiandroid.StyleRes
import uiandroid.UiAndroidIds
import uiandroid.UiAndroidLayouts

/**
 * Pagination loading indicator view with loading and error states
 */
internal class LoadMoreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes),
    RenderingView<LoadMoreRendering> {

    /**
     * Kept between calls so each update builds on the last rendering; the retry listener reads
     * this field when clicked, so it runs the most recently rendered onRetryClicked.
     */
    private var rendering: LoadMoreRendering = LoadMoreRendering()

    private val progressBar: ProgressBar
    private val retryContainer: ConstraintLayout
    private val retryLabel: AppCompatTextView
    private val retryButton: AppCompatImageView

    init {
        // The style is applied to the theme before inflating so the inflated layout resolves its
        // attributes against it.
        context.theme.applyStyle(StyleRes.Zui_Internal_View_LoadMore, false)
        View.inflate(context, UiAndroidLayouts.zui_view_load_more, this)

        progressBar = findViewById(UiAndroidIds.zuia_load_more_progress_indicator)
        retryContainer = findViewById(UiAndroidIds.zuia_message_load_retry_container_view)
        retryLabel = findViewById(UiAndroidIds.zuia_message_load_retry_label)
        retryButton = findViewById(UiAndroidIds.zuia_message_load_retry_button)
        // Identity update draws the defaults right away: spinner visible, retry row gone.
        render { it }
    }

    override fun render(renderingUpdate: (LoadMoreRendering) -> LoadMoreRendering) {
        rendering = renderingUpdate(rendering)

        val color = rendering.state.progressBarColor
        val failedRetryTextColor = rendering.state.failedRetryTextColor
        // Null or empty text falls back to the string resource, so a state with failedRetryText ""
        // shows the resource text.
        val failedRetryText =
            rendering.state.failedRetryText
                .takeIf { !it.isNullOrEmpty() }
                ?: context.getText(StringResources.zui_load_more_failed_retry)

        // Only the branch for the current status touches views, so a status of NONE leaves
        // whatever was last shown; LOADING then NONE keeps the spinner visible.
        when (rendering.state.status) {
            LoadMoreState.Status.LOADING -> {
                // Q and above tint the indeterminate drawable through a color filter; older
                // versions set indeterminateTintList instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    progressBar.indeterminateDrawable.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
                    )
                } else {
                    progressBar.indeterminateTintList = ColorStateList.valueOf(color)
                }
                progressBar.visibility = View.VISIBLE
                retryContainer.visibility = View.GONE
            }

            LoadMoreState.Status.FAILED -> {
                retryLabel.setTextColor(failedRetryTextColor)
                retryLabel.text = failedRetryText

                // The arrow icon is tinted with the same color as the label so the row reads as
                // one control.
                retryButton.drawable.setTint(failedRetryTextColor)
                // Set again on each FAILED render; the lambda reads the field, not a captured
                // rendering.
                retryContainer.setOnClickListener { rendering.onRetryClicked() }

                progressBar.visibility = View.GONE
                retryContainer.visibility = View.VISIBLE
            }

            LoadMoreState.Status.NONE -> {
                /* Nothing to do */
            }
        }
    }
}
