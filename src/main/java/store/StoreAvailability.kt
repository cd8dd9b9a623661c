package store

import android.content.Context

/** Whether the app's store (Google Play) is there to buy in: the Play Store installed this app. */
object StoreAvailability {
    fun isAvailable(context: Context): Boolean = try {
        "com.android.vending" == context.packageManager.getInstallerPackageName(context.packageName)
    } catch (e: Throwable) {
        false
    }
}
