package org.strongswan.android.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Date helpers of the account and settings screens. */
object Utils {
    /** [timestamp] (milliseconds) in the date [pattern], in [locale] or the device's. */
    @JvmStatic
    fun convertTimestampToString(timestamp: Long, pattern: String, locale: Locale? = null): String =
        SimpleDateFormat(pattern, locale ?: Locale.getDefault()).format(Date(timestamp))
}
