package app.support

import android.app.Activity
import com.ralvidor.connect.R
import okhttp3.HttpUrl.Companion.toHttpUrl
import screen.conversationScreenIntent

/**
 * Opens the support chat: the conversation screen of the support site's messaging channel (the
 * host of the FAQ page, as the help centre's).
 */
class ZendeskProvider {
    fun open(activity: Activity) {
        val site = activity.getString(R.string.faq_url).toHttpUrl().newBuilder().encodedPath("/").build()
        activity.startActivity(conversationScreenIntent(activity, site.toString()))
    }
}
