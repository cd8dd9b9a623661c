/*
 * Relays package-added and fully-removed broadcasts to the two callbacks. Other actions and a null
 * intent are ignored.
 */
package app.antivirus3

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class PackageChangeReceiver(private val installApp: (String) -> Unit, private val removeApp: (String) -> Unit,) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == Intent.ACTION_PACKAGE_ADDED) {
            // dataString is the data URI as text, such as package:<name>, not a bare package name.
            intent.dataString?.let { installApp(it) }
        }
        if (intent?.action == Intent.ACTION_PACKAGE_FULLY_REMOVED) {
            intent.dataString?.let { removeApp(it) }
        }
    }
}
