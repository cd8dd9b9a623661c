package app.device

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap

/** Device helpers of the app: QR codes, exact alarms, component switches, code grouping, sizes, installed apps. */
interface AppSession {
    fun createQrBitmapSafely(link: String): Bitmap?
    fun scheduleExactAlarm(pendingTime: Long, intent: Intent, activityContext: Context)
    fun setComponentEnabled(enabled: Boolean, component: Class<*>)
    fun groupWithDashes(text: String?): String
    fun dpToPx(context: Context, dp: Int): Int
    fun getInstalledApps(): List<ApplicationInfo>
}
