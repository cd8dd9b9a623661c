package app.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

class InAppReviewHelper(
    context: Context
) : ContextStore {

    private val tag = InAppReviewHelper::class.simpleName
    private val reviewManager: ReviewManager = ReviewManagerFactory.create(context)
    private var reviewInfo: ReviewInfo? = null

    /**
     * Starts fetching ReviewInfo at construction; until that request succeeds, launchReview
     * returns without doing anything.
     */
    init {
        requestReviewInfo()
    }

    /**
     * If preconditions are permitting, opens in app review
     * flow of Play Store. No action is taken if the request
     * to show review fails.
     *
     * @param activity reference of foreground activity.
     */
    override fun launchReview(activity: Activity, onReviewCompletedAction: () -> Unit) {
        // No stored ReviewInfo (request pending or failed): return without launching and without
        // calling onReviewCompletedAction.
        val reviewInfo = reviewInfo ?: return
        val reviewFlow = reviewManager.launchReviewFlow(activity, reviewInfo)
        // The callback runs only when the flow task succeeds; a successful task does not tell
        // whether a review was left.
        reviewFlow.addOnCompleteListener { task ->
            invokeIfSuccessful(onReviewCompletedAction, task)
        }
    }

    /**
     * Requests an Android SDK ReviewInfo object to be later displayed.
     */
    fun requestReviewInfo() {
        val requestFlow = reviewManager.requestReviewFlow()
        requestFlow.addOnCompleteListener { task ->
            storeReviewInfo(task)
        }
    }

    /**
     * Invokes [onSuccess] when [task] is successful.
     */
    private inline fun <T> invokeIfSuccessful(
        onSuccess: () -> Unit,
        task: Task<T>
    ) {
        if (task.isSuccessful) {
            onSuccess.invoke()
        }
    }

    /**
     * Stores [ReviewInfo] in [reviewInfo] if [task] is successful,
     * else keeps the existing [reviewInfo] unchanged.
     */
    private fun storeReviewInfo(task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            reviewInfo = task.result
        }
    }
}
