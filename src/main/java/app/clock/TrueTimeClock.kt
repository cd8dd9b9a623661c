/*
 * Supplies timestamps in milliseconds, either from the device or through the TrueTime library from
 * the network, and formats them and elapsed seconds as text. getEndTime shifts device time by the
 * zone offset, and formatWithPattern subtracts the current offset again before formatting, so
 * values from the first can be passed to the second.
 */
package app.clock

import app.network.NetworkUtils
import com.instacart.library.truetime.TrueTime
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TrueTimeClock(private val networkUtils: NetworkUtils) : TimeFormatter {
    override fun getEndTime(): Long {
        val timeZone: TimeZone = TimeZone.getDefault()
        val localTime = System.currentTimeMillis()
        // For example, at UTC+2 the result lies 7,200,000 ms ahead of the device's epoch time.
        return localTime + timeZone.getOffset(localTime)
    }

    override fun formatWithPattern(
        time: Long,
        pattern: String,
        locale: Locale,
    ): String {
        val calendar = Calendar.getInstance(locale)
        // The offsets subtracted are those in effect now, not at the given time.
        val actualTime = time - calendar.get(Calendar.ZONE_OFFSET) -
            calendar.get(Calendar.DST_OFFSET)
        val date = Date(actualTime)
        return SimpleDateFormat(pattern, locale).format(date)
    }

    override fun formatRelative(elapsedTimeSecs: Long): String {
        var uptime = ""

        // Hours are computed only to derive the seconds, so 3725 gives "02:05".
        val hr = (elapsedTimeSecs / 3600).toInt()
        val min = (elapsedTimeSecs % 3600 / 60).toInt()
        val sec = (elapsedTimeSecs - hr * 3600 - min * 60).toInt()

        if (min < 10) {
            uptime += "0"
        }
        uptime += "$min:"

        if (sec < 10) {
            uptime += "0"
        }
        uptime += "$sec"
        return uptime
    }

    // Uses network time when a connection is available, otherwise the device clock
    override suspend fun resolve(): Long = withContext(Dispatchers.Default) {
        if (networkUtils.isNetworkAvailable()) {
            try {
                // TrueTime is initialized only on first use, and an IOException from
                // initialization or from now() falls back to the device clock.
                if (!TrueTime.isInitialized()) {
                    TrueTime.build().initialize()
                }
                TrueTime.now().time
            } catch (ex: IOException) {
                System.currentTimeMillis()
            }
        } else {
            System.currentTimeMillis()
        }
    }

    override fun getTimeZoneId(): String {
        val calendar =
            Calendar.getInstance(
                TimeZone.getTimeZone("GMT"),
                Locale.getDefault(),
            )
        // The formatter uses its own default zone, not the GMT calendar's, and the substrings turn
        // "+0530" into "+05:30".
        val format =
            SimpleDateFormat("Z")
                .format(calendar.getTime())
        return format.substring(0, 3) + ":" + format.substring(3, 5)
    }

    override fun formatTime(elapsedTimeSecs: Long): String {
        var uptime = ""
        val hr = (elapsedTimeSecs / 3600).toInt()
        val min = (elapsedTimeSecs % 3600 / 60).toInt()
        val sec = (elapsedTimeSecs - hr * 3600 - min * 60).toInt()
        // Each field is zero-padded to two digits, so 3725 gives "01:02:05", and hours of 100 or
        // more print in full.
        if (hr < 10) {
            uptime += "0"
        }
        uptime += "$hr:"
        if (min < 10) {
            uptime += "0"
        }
        uptime += "$min:"
        if (sec < 10) {
            uptime += "0"
        }
        uptime += "$sec"
        return uptime
    }

    override fun getStartTime(): Long {
        return System.currentTimeMillis()
    }
}
