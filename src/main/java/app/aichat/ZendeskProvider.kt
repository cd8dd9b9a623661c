package app.aichat

import android.app.Activity
import android.os.Build
import app.settings2.sendFeedbackEmail
import com.ralvidor.connect.R

/** The AI chat's way to support. No support-chat SDK is in this build: support is the feedback e-mail. */
class ZendeskProvider {
    fun open(activity: Activity) = sendFeedbackEmail(activity, Build.MODEL, -1L, R.string.contact_support)
}
