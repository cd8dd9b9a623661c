package zendesk.ui.android.common.loadmore

import androidx.annotation.ColorInt

/**
 * State for [LoadMoreView]
 */
internal data class LoadMoreState(
    val failedRetryText: String? = "",
    @ColorInt val progressBarColor: Int = 0,
    @ColorInt val failedRetryTextColor: Int = 0,
    val status: Status = Status.LOADING
) {

    /**
     * Status for each state of the [LoadMoreView]
     */
    enum class Status { LOADING, FAILED, NONE }
}
