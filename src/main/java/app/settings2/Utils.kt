package app.settings2

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.colorResource
import app.base.BaseViewModel
import app.network.NetworkUtils
import app.res.PluralResourceIds
import app.res.ResourceIds
import app.theme4.SnackbarState
import kotlin.math.abs

/**
 * A Compose Modifier extension function that sets the background color using a resource ID.
 *
 * @param colorId The resource ID of the color to be used as background. Example colors.xml:
 *   <resources>
 *       <color name="colorPrimary">#3F51B5</color>
 *   </resources>
 *
 * Example usage in a Compose layout:
 *
 * Text(
 *     text = "Hello, World!",
 *     modifier = Modifier
 *         .fillMaxWidth()
 *         .background(R.color.colorPrimary) // Set the background using the color resource ID
 *         .padding(16.dp)
 * )
 */
@Composable
fun Modifier.background(@ColorRes colorId: Int, shape: Shape = RectangleShape ): Modifier =
    background(color = colorResource(id = colorId), shape = shape)

/**
 * Truncates toward zero, e.g. 10 dp at density 2.625 gives 26.25, so 26 px.
 */
fun dpToPx(dp: Float, context: Context): Int = (dp * context.resources.displayMetrics.density).toInt()
fun dpToPx(dp: Int, context: Context): Int = dpToPx(dp.toFloat(), context)
/**
 * Unwraps ContextWrapper layers until an Activity is found; returns null if the chain ends without
 * one.
 */
internal fun Context.findActivity(): Activity? {
    var currentContext = this
    while (currentContext is ContextWrapper) {
        if (currentContext is Activity) {
            return currentContext
        }
        currentContext = currentContext.baseContext
    }
    return null
}

/**
 * Does nothing when the context has no Activity behind it.
 */
fun startActivitySafely(intent: Intent, context: Context) {
    val activity = context.findActivity()
    if (activity != null) {
        activity.startActivity(intent)
    }
}
/**
 * Returns the connection state and shows a snackbar only when offline.
 */
fun checkNetwork(networkUtils: NetworkUtils, viewModel: BaseViewModel, context: Context): Boolean {
    val hasConnection = networkUtils.isOnline()
    if (!hasConnection) {
        viewModel.showSnackbar(SnackbarState(
            show = true,
            message = context.getString(ResourceIds.disconnect_network)))
    }
    return hasConnection
}

fun requireAvailable(
    isAvailable: Boolean,
    viewModel: BaseViewModel,
    context: Context,
    onAvailable: () -> Unit
) {
    // The callback runs only when available; otherwise the user sees the coming-soon snackbar.
    if (isAvailable) {
        onAvailable()
    } else {
        viewModel.showSnackbar(SnackbarState(
            show = true,
            message = context.getString(ResourceIds.coming_soon)
        ))
    }
}

private fun Context.buildFeedbackEmailIntent(
    deviceId: String,
    serverNodeId: Long,
    @StringRes emailSubjectResId: Int?
): Intent {
    val supportEmail = getSupportEmail()
    // A null subject resource falls back to the default subject; the app name fills its format
    // argument.
    val subjectText = getString(emailSubjectResId ?: ResourceIds.email_default_question_subject, getString(ResourceIds.app_name))
    val bodyText = buildEmailBody(serverNodeId, deviceId)

    return Intent(Intent.ACTION_SENDTO).apply {
        // ACTION_SENDTO with a mailto: URI offers only apps that handle that scheme.
        data = Uri.parse("mailto:")
        putExtra(Intent.EXTRA_EMAIL, arrayOf(supportEmail))
        putExtra(Intent.EXTRA_SUBJECT, subjectText)
        putExtra(Intent.EXTRA_TEXT, bodyText)
    }
}

private fun Context.getSupportEmail(): String = getString(ResourceIds.support_email)

private fun Context.buildEmailBody(nodeId: Long, deviceId: String): String {
    return getString(
        ResourceIds.email_feedback_body,
        getString(ResourceIds.email_thank_you_feedback),
        deviceId,
        Build.VERSION.RELEASE,
        nodeId
    )
}

fun sendFeedbackEmail(context: Context, deviceName: String, serverNodeId: Long, @StringRes emailSubjectResId: Int?) {
    val intent = context.buildFeedbackEmailIntent(deviceName, serverNodeId, emailSubjectResId)
    startActivitySafely(intent, context)
}

/** The e-mail to support with [subject] and [text], in the user's mail app. */
fun sendSupportEmail(context: Context, subject: String, text: String) = startActivitySafely(
    Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        .putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getSupportEmail()))
        .putExtra(Intent.EXTRA_SUBJECT, subject)
        .putExtra(Intent.EXTRA_TEXT, text),
    context,
)

internal fun Bundle.bundleToMap(): Map<String, String> {
    val map = mutableMapOf<String, String>()
    for (key in keySet()) {
        // A null value becomes the string "null" through Kotlin's nullable toString.
        map[key] = get(key).toString()
    }
    return map
}

/**
 * Picks the standard density bucket closest to [density].
 */
fun nearestDensityScale(density: Float): Float {
    val scales = listOf(0.75f, 1.0f, 1.5f, 2.0f, 3.0f, 4.0f)
    // Ties go to the first listed scale. For example, density 2.625 picks 3.0 (off by 0.375)
    // rather than 2.0.
    return scales.minByOrNull { abs(it - density) } ?: 1.0f
}

fun Context.buildLocationIconUrl(iconName: String): String {
    val density = this.resources.displayMetrics.density
    // 0.75 is raised to 1.0, so size stays between 24 and 96, e.g. 3.0 gives 72.
    val nearestScale = nearestDensityScale(density).coerceIn(1.0f, 4.0f)
    val size = (24 * nearestScale).toInt()
    return "https://download.app.example/location/android/$size/$iconName.webp"
}

/**
 * Formats the time left until an end time into a "X days Y hours" string with suffix text.
 *
 * @param seconds The end time in Unix epoch seconds.
 * @param lastStr The suffix string resource ID.
 * @return Formatted string like "5 days 3 hours Remaining".
 */
fun formatRemainingTimeWithSuffix(context: Context, seconds: Long, @StringRes lastStr: Int): String {
    return formatRemainingTime(context, seconds) + context.getString(lastStr)
}

fun formatRemainingTime(context: Context, seconds: Long): String {
    // Seconds until the end time; this goes negative once it has passed.
    val totalSeconds = seconds - System.currentTimeMillis() /1000
    val days = formatDays(context, totalSeconds)
    // The remainder of a negative total is negative, so a past end time prints "0 days 0 hours".
    val hours = formatHours(context, (totalSeconds % 86400).toInt())

    return "$days $hours "
}

fun formatDays(context: Context, seconds: Long): String {
    return if (seconds <= 0) {
        "0 ${context.resources.getQuantityString(PluralResourceIds.days, 0)}"
    } else {
        // 442800 s gives 5 days, and 442800 % 86400 = 10800 s gives 3 hours.
        val daysInt = (seconds / 86400).toInt()
        "$daysInt ${context.resources.getQuantityString(PluralResourceIds.days, daysInt)}"
    }
}

fun formatHours(context: Context, seconds: Int): String {
    return if (seconds <= 0) {
        "0 ${context.resources.getQuantityString(PluralResourceIds.hours, 0)}"
    } else {
        val hours = seconds / 3600
        "$hours ${context.resources.getQuantityString(PluralResourceIds.hours, hours)}"
    }
}

/** When the screen now opening was asked for, in ms (0 when none waits); debug-panel builds report its load time. */
var screenOpenTimestamp: Long = 0L

/** Logs a screen's load time in seconds, as the debug-panel builds report it. */
fun reportScreenLoadTime(seconds: Float) {
    android.util.Log.d("ScreenLoadTime", "$seconds s")
}
