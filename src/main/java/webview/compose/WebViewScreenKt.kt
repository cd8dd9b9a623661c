/*
 * A composable that routes the given url to the AccountLinkViewModel and shows a toolbar with a
 * WebView of the view model's url while the network is available or changing. Network status
 * drives the view model's loading flag, and the Logo is shown while that flag is true. When the
 * view model's visible flag is true, WebViewContent is shown; its callback hides progress, waits,
 * then dismisses the panel. The WebView's client dismisses the same panel on each page commit, and
 * each load sends a language header, plus device headers when reloadOnReturn is set.
 */
package webview.compose

import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import app.accountlink.AccountLinkViewModel
import app.theme4.Logo
import app.compose.view.Toolbar
import app.device2.DeviceUtils
import app.navigation2.FeatureNavigatorViewModel
import app.network.NetworkStatus as ConnectionLevel
import app.network.NetworkUtils
import locals.AppLocals
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import screen.NoInternetConnectionPlugScreen as WebViewContent

@Composable
internal fun WebViewScreen(
    url: String,
    title: String,
    openExternally: Boolean,
    openInBrowser: Boolean = false,
    reloadOnReturn: Boolean,
    reloadOnDismiss: Boolean,
    showLoading: Boolean,
    safePadding: Boolean,
    fullPage: Boolean,
    accountViewModel: AccountLinkViewModel = koinViewModel(),
    rootNavigationViewModel: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    deviceUtils: DeviceUtils = koinInject(),
    networkUtils: NetworkUtils = koinInject()
) {
    val appTheme = AppLocals.current
    val webViewUrl by accountViewModel.observeUrl().collectAsStateWithLifecycle()
    val appLanguage by accountViewModel.observeConfig().collectAsStateWithLifecycle()
    val isLoading by accountViewModel.observeLoading().collectAsStateWithLifecycle()
    // The flow is remembered so recompositions keep one collection. The initial value comes from
    // isNetworkAvailable, so the first frame reflects connectivity before the flow emits.
    val networkState by remember { networkUtils.networkStatusFlow() }.collectAsStateWithLifecycle(
        if (networkUtils.isNetworkAvailable()) ConnectionLevel.AVAILABLE else ConnectionLevel.UNAVAILABLE
    )
    val refreshTrigger by accountViewModel.observeVisible().collectAsStateWithLifecycle()

    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val localeLifecycle = LocalLifecycleOwner.current.lifecycle
    val lifecycleScope = LocalLifecycleOwner.current.lifecycleScope

    DisposableEffect(localeLifecycle) {
        val lifeCycleObserver = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> {}
                else -> {}
            }
        }
        localeLifecycle.addObserver(lifeCycleObserver)
        // Keyed on the lifecycle, so a new lifecycle replaces the observer instead of adding a
        // second one.
        onDispose {
            localeLifecycle.removeObserver(lifeCycleObserver)
        }
    }

    // AVAILABLE and CHANGE clear loading, and any other status sets it. Offline therefore shows
    // the Logo below and skips the Scaffold branch.
    LaunchedEffect(networkState) {
        when (networkState) {
            ConnectionLevel.AVAILABLE,
            ConnectionLevel.CHANGE -> {
                accountViewModel.setLoading(false)
            }
            else -> {
                accountViewModel.setLoading(true)
            }
        }
    }

    // Remembered so the Toolbar gets the same lambda instance on every recomposition.
    val pageBack: () -> Unit = remember {
        { rootNavigationViewModel.canNavigate() }
    }

    val pageClose: () -> Unit = remember {
        { accountViewModel.dismissPanel() }
    }

    // Hands the requested url to the view model once per url and set of flags
    LaunchedEffect(url, reloadOnReturn, openExternally, openInBrowser, reloadOnDismiss, fullPage) {
        // An empty url skips all routing. When reloadOnReturn is set, signOut runs before any
        // routing.
        if (url.isNotEmpty()) {
            // This runs when the url or flags change, not on every recomposition.
            if (reloadOnReturn) accountViewModel.signOut()
            // openInBrowser takes precedence over openExternally: openExternally=true with
            // openInBrowser=true reaches emitLink, not openSupportPage.
            if (openExternally && !openInBrowser) {
                accountViewModel.openSupportPage(url)
            } else if (openInBrowser) {
                accountViewModel.emitLink(url)
            } else {
                accountViewModel.openPath(url, reloadOnDismiss, fullPage)
            }
        }
    }

    if (refreshTrigger) {
        WebViewContent(appTheme) {
            // Launched in the lifecycle owner's scope, so it runs to completion even if
            // WebViewContent leaves composition. After the 400 ms wait, networkState is read
            // again, and only AVAILABLE clears loading here, not CHANGE.
            lifecycleScope.launch {
                accountViewModel.hideProgress()
                delay(400L)
                if (networkState == ConnectionLevel.AVAILABLE) {
                    accountViewModel.setLoading(false)
                }
                accountViewModel.dismissPanel()
            }
        }
    }

    // Keyed on Unit, so this runs once and uses the appLanguage value at first composition. An
    // empty language leaves the locale untouched.
    LaunchedEffect(Unit) {
        if (appLanguage.isNotEmpty()) {
            configuration.setLocale(Locale(appLanguage))
            context.applicationContext.createConfigurationContext(configuration)
            val resources = context.resources
            val displayMetrics = resources.displayMetrics
            // Applies the changed locale to this context's resources in place.
            resources.updateConfiguration(configuration, displayMetrics)
        }
    }

    if (networkState == ConnectionLevel.AVAILABLE ||
        networkState == ConnectionLevel.CHANGE
    ) {
        // Keyed on safePadding, so hideProgress runs again only when the flag changes back to
        // true.
        LaunchedEffect(safePadding) {
            if (safePadding) accountViewModel.hideProgress()
        }

        val background = colorResource(appTheme.backgroundColor())

        // Composed only inside the network check, so losing connectivity removes the WebView and
        // recreates it later.
        Scaffold(
            topBar = {
                val toolbarModifier = Modifier
                    .background(colorResource(appTheme.backgroundColor()))
                    .statusBarsPadding()
                Toolbar(
                    appTheme,
                    title,
                    colorResource(appTheme.backgroundColor()),
                    showLoading,
                    toolbarModifier,
                    pageBack
                )
            },
            backgroundColor = background
        ) { _ ->
            AndroidView(
                factory = { viewContext ->
                    WebView(viewContext).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // Each page commit calls pageClose, which dismisses the panel through the
                        // view model.
                        webViewClient = QuaneTroClient(this, pageClose)
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        // The factory loads the view model's url at creation. An empty url creates
                        // a blank WebView that waits for update.
                        if (webViewUrl.isNotEmpty()) {
                            // Accept-Language is always sent. With appLanguage "de" and
                            // reloadOnReturn false, this is the only header.
                            val headers = mutableMapOf("Accept-Language" to appLanguage)
                            if (reloadOnReturn) {
                                headers["udid"] = deviceUtils.udid()
                                headers["platform"] = deviceUtils.platform()
                            }
                            loadUrl(webViewUrl, headers)
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(appTheme.backgroundColor())),
                update = { webView ->
                    if (webViewUrl.isNotEmpty()) {
                        val headers = mutableMapOf("Accept-Language" to appLanguage)
                        if (reloadOnReturn) {
                            headers["udid"] = deviceUtils.udid()
                            headers["platform"] = deviceUtils.platform()
                        }
                        webView.loadUrl(webViewUrl, headers)
                    }
                }
            )
        }
    }

    // Emitted regardless of the network branch, so offline shows the Logo without the Scaffold.
    if (isLoading) {
        Logo()
    }
}
