/*
 * Implements AppSession's device helpers on top of a held Context, covering QR rendering with
 * ZXing, exact alarms, component toggling, text grouping, dp conversion and a sorted list of
 * launchable apps. The QR path runs from createQrBitmapSafely through generateQrBitmap to
 * getCharsetHint, and every failure on that path ends as null. Alarm scheduling gets its system
 * service and PendingIntent from the caller's activity context, but builds the settings URI from
 * the held context's package name. No method keeps mutable state between calls.
 */
package app.device

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import java.util.EnumMap

class AppDevice(private val context: Context) : AppSession {
    /**
     * runCatching catches WriterException and any other exception from generateQrBitmap, so
     * callers see only a bitmap or null.
     */
    override fun createQrBitmapSafely(link: String): Bitmap? {
        return runCatching { generateQrBitmap(link) }.getOrNull()
    }

    @Throws(WriterException::class)
    fun generateQrBitmap(link: String): Bitmap? {
        // The hint map is built only when a character above 255 appears; otherwise hints stays
        // null and ZXing uses its default encoding.
        val hints = getCharsetHint(link)
            ?.let { EnumMap<EncodeHintType, Any>(EncodeHintType::class.java).apply { put(EncodeHintType.CHARACTER_SET, it) } }

        // An IllegalArgumentException from encode returns null here, while a WriterException
        // propagates to the caller, as declared by @Throws.
        val matrix = try {
            MultiFormatWriter().encode(link, BarcodeFormat.QR_CODE, 150, 150, hints)
        } catch (illegalArgumentException: IllegalArgumentException) {
            return null
        }

        val width = matrix.width
        val height = matrix.height
        // Pixels are stored row by row at index y * width + x, so in a 150-wide matrix the module
        // at x=3, y=2 lands at index 303.
        val pixels = IntArray(width * height)
        for (y in 0..<height) {
            val rowOffset = y * width
            for (x in 0..<width) {
                pixels[rowOffset + x] = if (matrix.get(x, y)) BLACK else WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    private fun getCharsetHint(
        text: CharSequence
    ): String? {
        // Scans until the first character whose code exceeds 255 and returns at once; an empty or
        // all-low text yields null.
        for (i in 0..<text.length) {
            if (text[i].code > 255) {
                return "UTF-8"
            }
        }
        return null
    }

    private companion object {
        /**
         * Packed ARGB ints written directly into the ARGB_8888 bitmap through setPixels.
         */
        private const val BLACK = -16777216
        private const val WHITE = -1
    }

    override fun scheduleExactAlarm(pendingTime: Long, intent: Intent, activityContext: Context) {
        val alarmManager = activityContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls with an equivalent intent
        // share one PendingIntent and refresh its extras.
        val pendingIntentWithRequestCode = PendingIntent.getBroadcast(
            activityContext, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // On API 31 and above, exact alarms need the user's permission; when it is missing, this
        // call sets no alarm and opens that permission's settings screen for this package instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (alarmManager.canScheduleExactAlarms()) {
                // pendingTime is wall-clock milliseconds since the epoch, and the alarm may fire
                // while the device is idle.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, pendingTime, pendingIntentWithRequestCode)
            } else {
                activityContext.startActivity(
                    Intent(
                        Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                        Uri.parse("package:${this.context.packageName}")
                    ),
                    null
                )
            }
        } else {
            // Below API 31, the exact alarm is set with no permission check.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                pendingTime,
                pendingIntentWithRequestCode
            )
        }
    }

    override fun setComponentEnabled(enabled: Boolean, component: Class<*>) {
        val componentName = ComponentName(context, component)

        val state = if (enabled) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        } else {
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        }

        // DONT_KILL_APP keeps the app process alive while the component's enabled state changes.
        context.packageManager.setComponentEnabledSetting(
            componentName, state, PackageManager.DONT_KILL_APP
        )
    }

    override fun groupWithDashes(text: String?): String {
        var formatted = ""
        if (text != null) {
            for ((counter, char) in text.withIndex()) {
                // A dash goes before every fourth character except the first and the last:
                // "ABCDEFGHI" gives "ABCD-EFGHI" because index 8 is the last, while "ABCDEFGHIJ"
                // gives "ABCD-EFGH-IJ"; null or empty text gives "".
                if (counter % 4 == 0 && counter != text.length - 1 && counter != 0) {
                    formatted += "-"
                }
                formatted += char
            }
        }
        return formatted
    }

    override fun dpToPx(
        context: Context, dp: Int
    ): Int {
        val density = context.resources.displayMetrics.density
        // Rounds up, so any positive dp gives at least 1 px: at density 2.75, 3 dp becomes
        // ceil(8.25) = 9.
        return if (dp == 0) 0 else Math.ceil(density * dp.toDouble()).toInt()
    }

    override fun getInstalledApps(): List<ApplicationInfo> {
        val packageManager = context.applicationContext.packageManager
        val listOfInstalledApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        // Keeps only packages that have a launcher intent and drops two fixed package names;
        // filterTo copies into a mutable list so it can be sorted in place.
        val launchableApps = listOfInstalledApps.filterTo(mutableListOf()) {
            val hasLauncherIntent = context.applicationContext.packageManager.getLaunchIntentForPackage(it.packageName) != null
            val isInternalVpnApp = it.packageName == "com.ralvidor.connect"
            val isExcludedPackage = it.packageName == "com.amazon.firesticktv.vpn"
            hasLauncherIntent && !isInternalVpnApp && !isExcludedPackage
        }
        launchableApps.sortWith { app1, app2 ->
            compareAppLabels(app1, app2)
        }
        return launchableApps
    }

    /**
     * Compares case-insensitively, and every comparison loads both labels again from the package
     * manager, so label loading grows with the number of comparisons the sort makes.
     */
    private fun compareAppLabels(app1: ApplicationInfo, app2: ApplicationInfo): Int {
        val packageManager = context.applicationContext.packageManager
        val label1 = app1.loadLabel(packageManager)
        val label2 = app2.loadLabel(packageManager)
        return label1.toString().compareTo(label2.toString(), ignoreCase = true)
    }
}
