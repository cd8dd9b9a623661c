package app.work.compat

import android.content.Context
import androidx.work.Configuration
import app.work.WorkLogger

// ProcessUtils : Compat helpers for fetching the current process.

private val TAG: String = WorkLogger.tagWithPrefix("ProcessUtils")

// Returns the name of the current process.
private fun getTag(context: Context) = ProcessNameProvider.getProcessName()

/**
 * Check if this process is default process
 *
 * @param context the application context
 * @return `true` if this is default process, `false` otherwise
 */
fun isDefaultProcess(context: Context, configuration: Configuration): Boolean {
    val tag = getTag(context = context)
    // When c() is null or empty, the check falls back to the process name in the application info.
    // Otherwise the current name must equal c() exactly.
    if (configuration.c().isNullOrEmpty()) {
        return tag == context.applicationInfo.processName
    }
    return tag == configuration.c()
}
