/*
 * Opens external pages for getting the app through ACTION_VIEW intents: openStoreOrDownload picks
 * the store listing when LocaleUtils.isSupported is true, otherwise a download URL.
 */
package app.launcher

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import app.locale.LocaleUtils

object DownloadLauncher {

    fun openDownloadPage(context: Context, accountPage: Boolean) {
        // True opens the account download tab; false opens the APK file directly.
        val url = if (accountPage)
            "https://vendor.example/ru/account/download/#tab4"
        else
            "https://download.vendor.example/android/app.apk"

        ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)), null)
    }

    fun openStorePage(context: Context) {
        val appPackageName = context.packageName ?: ""
        try {
            ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")), null)
        } catch (e: Exception) {
            // No store app to handle market:// links, fall back to the web page
            ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")), null)
        }
    }

    /**
     * accountPage only affects the download branch; the store branch ignores it.
     */
    fun openStoreOrDownload(context: Context, accountPage: Boolean = false) {
        if (LocaleUtils.isSupported(context)) {
            openStorePage(context)
        } else {
            openDownloadPage(context, accountPage)
        }
    }
}
