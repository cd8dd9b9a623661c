package app.review

import android.app.Activity

/** The in-app review flow: launchReview shows it over [activity] and calls back once it ran. */
interface ContextStore {
    fun launchReview(activity: Activity, onReviewCompletedAction: () -> Unit)
}
