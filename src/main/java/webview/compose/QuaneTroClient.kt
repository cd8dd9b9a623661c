/*
 * A WebViewClient that, when a page's content first becomes visible, may record the seconds
 * elapsed since a stored start time in AppFlags, and then always calls the supplied callback.
 */
package webview.compose

import android.webkit.WebView
import android.webkit.WebViewClient
import app.config.isFlavor as isBuildVariant
import app.settings2.AppFlags

class QuaneTroClient internal constructor(
    private val view: WebView,
    private val onBack: () -> Unit
) : WebViewClient() {
    override fun onPageCommitVisible(view: WebView, url: String) {
        super.onPageCommitVisible(view, url)
        if (isBuildVariant("productionWithDebugPanel")) {
            val loadedUrl = this.view.url ?: ""
            val startTime = AppFlags.getCacheExpiryMillis()
            // A zero start time means nothing is pending. Clearing it yields one reading per
            // start: a start at 10000 ms and now at 12500 ms stores 2.5f.
            if (loadedUrl.contains("breach-alert") && startTime != 0L) {
                AppFlags.setScaleX((System.currentTimeMillis() - startTime) / 1000f)
                AppFlags.setCacheExpiryMillis(0L)
            }
        }
        onBack()
    }
}
