/*
 * Shows a web page under a themed toolbar, with the title and address passed in as intent extras.
 * onCreate reads the extras, subscribes to the view model and asks it for either a support address
 * or a plain one. Each non-null address the view model then emits rebuilds the layout, sets up a
 * new WebView and loads the page. The language value it emits is sent as the Accept-Language
 * header. The page-start and page-finish callbacks drive the loading flag, which dims the WebView
 * and shows a spinner while a page loads.
 */
package com.alrelin.veepnnew.mobile.presentation.web_view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alrelin.veepnnew.mobile.addComponent
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseActivity
import com.alrelin.veepnnew.mobile.presentation.global.custom_view.CustomToolbar
import com.ralvidor.connect.R
import kotlin.properties.Delegates
import org.jetbrains.anko.attr
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent

class WebViewActivity: BaseActivity() {

    companion object {

        /**
         * Intent extra keys. The public getters below expose them to other screens that read or
         * build these extras.
         */
        private val extraUrlKey = "extra_url"

        private val extraTitleKey = "extra_title"

        private val isSupportKey = "is_support"

        fun getUrlKey(): String = extraUrlKey

        fun getTitleKey(): String = extraTitleKey

        fun getSupportKey(): String = isSupportKey

        /**
         * Starts [WebViewActivity] with the passed parameters [title] and [url].
         *
         * @param [title] the text, which will be shown in the toolbar
         * @param [url] the url, which the [WebView] must load
         **/
        fun start(
            context: Context,
            title: String,
            url: String,
            isSupport: Boolean = false
        ) {

            // Builds an explicit intent carrying all three extras. isSupport defaults to false, so
            // plain callers get the non-support path.
            context.startActivity(Intent(context, WebViewActivity::class.java).apply {
                putExtra(getTitleKey(), title)
                putExtra(getUrlKey(), url)
                putExtra(getSupportKey(), isSupport)
            })
        }
    }

    private lateinit var viewModel: WebViewViewModel

    private var toolbar: CustomToolbar? = null

    private lateinit var webView: WebView

    private lateinit var loadingView: View

    private lateinit var url: String

    private lateinit var titleText: String

    private var language: String = "en"

    private lateinit var webViewClient: WebViewClient

    /**
     * Every assignment runs the matching show or hide call, so setting it to true dims the page
     * and reveals the spinner.
     */
    private var loading: Boolean by Delegates.observable(false) { _, _, newValue ->

        if (newValue) showLoading() else hideLoading()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // statusBarColor exists only from API 21; the colour comes from a theme attribute resolved
        // to a resource id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            window.statusBarColor = ContextCompat
                .getColor(this, attr(R.attr.settingsStatusBarColor).resourceId)
        }

        viewModel = ViewModelProviders.of(this).get(WebViewViewModel::class.java)

        url = readUrl()

        titleText = readTitle()

        // Observers are registered before the load requests below, so the address those requests
        // produce reaches the observer.
        observeViewModel()

        // The support flag picks which view model call turns the passed url into the address that
        // getUrlData later emits.
        if (isSupportMode()) viewModel.loadSupportUrl(url = url) else viewModel.loadUrl(url = url)

        viewModel.refresh()
    }

    private fun observeViewModel() {

        viewModel.getUrlData().observe(this@WebViewActivity, Observer { url ->

            if (url != null) {

                Log.d(
                    this@WebViewActivity.getLogTag(),
                    "webView link: $url"
                )

                // The layout is built only once an address arrives. This sets the lateinit webView
                // and loadingView before setupWebView touches them; reversing the two calls would
                // throw. Each new address replaces the whole view tree with a fresh WebView.
                setContentView(createLayout())

                setupWebView()

                // language is still "en" here unless the language data emitted before this address
                // did.
                webView.loadUrl(url, mapOf("Accept-Language" to language))
            }
        })

        viewModel.getLanguageData().observe(this@WebViewActivity, Observer { language ->

            if (language != null) this@WebViewActivity.language = language
        })
    }

    private fun isSupportMode() = intent.getBooleanExtra(isSupportKey, false)

    /**
     * Assumes the caller supplied the extra, as start does; a missing extra gives null where a
     * non-null String is declared.
     */
    private fun readUrl(): String = intent.getStringExtra(extraUrlKey)

    private fun readTitle(): String = intent.getStringExtra(extraTitleKey)

    fun createLayout(): View {

        return verticalLayout {

            layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)

            addComponent(CustomToolbar()) {
                // Keeps a reference to the toolbar while the DSL builds it.
                this@WebViewActivity.toolbar = this
                setTitle(titleText)
                // attr resolves each theme attribute to the resource id the toolbar setters
                // expect.
                setTitleColor(this@verticalLayout.context.attr(R.attr.settingsTextDark).resourceId)
                setBackIcon(this@verticalLayout.context.attr(R.attr.settingsArrowBackIcon).resourceId)
                setToolbarBackground(this@verticalLayout.context.attr(R.attr.settingsToolbarBackground).resourceId)
                setBackVisible(true)
                getBackButton().setOnClickListener {

                    onBackPressed()
                }
            }

            frameLayout {
                layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)

                progressBar {

                    isIndeterminate = true

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        val colorFilter = ContextCompat.getColor(
                            context,
                            R.color.web_view_loading
                        )

                        // The tint is applied only on API 21 and later, like the status bar
                        // colour.
                        indeterminateDrawable?.setColorFilter(
                            colorFilter,
                            PorterDuff.Mode.SRC_IN
                        )
                    }
                }.lparams {

                    width = wrapContent

                    height = wrapContent

                    gravity = Gravity.CENTER
                }.apply {

                    // The spinner is added before the WebView, so it sits underneath it. At half
                    // alpha it shows through the dimmed page.
                    loadingView = this
                }

                webView {

                }.lparams(matchParent, matchParent) {

                }.apply {

                    webView = this
                }
            }
        }
    }

    private fun setupWebView() {

        webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

                super.onPageStarted(view, url, favicon)

                // This flag drives the observable property, so the page dims and the spinner
                // appears for every navigation.
                loading = true
            }

            override fun onPageFinished(view: WebView?, url: String?) {

                super.onPageFinished(view, url)

                loading = false
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {

                // Writes the current language into the header map of each intercepted request. The
                // super call then returns null, so the WebView performs the load itself.
                request?.let { it.requestHeaders["Accept-Language"] = language }

                return super.shouldInterceptRequest(view, request)
            }
        }

        webView.webViewClient = webViewClient

        // Pages need script enabled, and may open windows from script without a user gesture.
        webView.settings.javaScriptEnabled = true

        webView.settings.javaScriptCanOpenWindowsAutomatically = true
    }

    private fun hideLoading() {

        // Restores full opacity and removes the spinner from layout entirely rather than just
        // hiding it.
        webView.alpha = 1.0f

        loadingView.visibility = View.GONE
    }

    private fun showLoading() {

        webView.alpha = 0.5f

        loadingView.visibility = View.VISIBLE
    }
}
