package com.main.tv.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/** The TV's web page (the purchase and device pages): a web view on the given link. */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        private const val EXTRA_URL = "extra_url"

        /** The support and full-link flags are the callers' (the page is opened as given). */
        fun createIntent(context: Context, url: String, isSupport: Boolean, fullLink: Boolean = false): Intent =
            Intent(context, WebViewActivity::class.java).putExtra(EXTRA_URL, url)

        fun newIntent(context: Context, url: String, fromSubscription: Boolean = false, hideToolbar: Boolean = false): Intent =
            createIntent(context, url, fromSubscription)
    }
}
