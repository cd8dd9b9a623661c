/*
 * Forwards system time, date and time-zone change broadcasts to a single listener; any other
 * action, or a null intent, is ignored.
 */
package analytics4

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class TimeChangeReceiver(
    private val listener: TimeChangeListener
) : BroadcastReceiver() {

    interface TimeChangeListener {
        fun onTimeChanged()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_DATE_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED -> listener.onTimeChanged()
        }
    }
}
