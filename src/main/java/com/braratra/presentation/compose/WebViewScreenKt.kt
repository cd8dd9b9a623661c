/*
 * Shows a web page inside a WebView, framed by a toolbar, with a no-internet plug and a loading
 * plug. The screen's inputs (url and flags) go to WebViewModel inside effects. The string
 * collected from getTokenFlow is what the WebView loads, with an Accept-Language header taken from
 * getTokenState. Network state sets the view model's flag, and the no-internet plug follows
 * getNoInternetState. The page itself is built only while connectivity is AVAILABLE or CHANGE. A
 * lifecycle observer calls checkNewEvent on ON_STOP.
 */
package com.braratra.presentation.compose

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import app.navigation4.NavigatorViewModel
import app.network2.ConnectionState
import app.network2.NetworkMonitor
import app.theme.presentation.AppThemeViewModel
import device.info.DeviceInfo
import animations.LoadingPlugScreen
import animations.NoInternetConnectionPlugScreen
import app.presentation.view.Toolbar
import webview.presentation.WebViewModel

/**
 * Each flag is read by a different part of the body: checkNewEvent by the loading effect and the
 * request headers, showToolbar by the ON_STOP observer, showCloseButton by the loading trigger,
 * backButton by the toolbar. The view models, device info and network monitor come from Koin
 * unless passed in.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebViewScreen(
    url: String,
    title: String,
    directLink: Boolean,
    withToken: Boolean = false,
    checkNewEvent: Boolean,
    addParams: Boolean,
    showToolbar: Boolean,
    backButton: Boolean,
    showCloseButton: Boolean,
    premiumMode: Boolean,
    webViewModel: WebViewModel = koinViewModel(),
    router: NavigatorViewModel = koinViewModel(qualifier = named("root")),
    appThemeViewModel: AppThemeViewModel = koinViewModel(),
    deviceInfo: DeviceInfo = koinInject(),
    networkMonitor: NetworkMonitor = koinInject()
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle
    val coroutineScope = lifecycleOwner.lifecycleScope

    val appThemeState by appThemeViewModel.getThemeState().collectAsStateWithLifecycle()
    val webViewSettings by webViewModel.getTokenFlow().collectAsStateWithLifecycle()
    val languageCode by webViewModel.getTokenState().collectAsStateWithLifecycle()
    val checkEvent by webViewModel.getCheckEventInteractor().collectAsStateWithLifecycle()
    val networkConnectivity by networkMonitor.getState().collectAsStateWithLifecycle()
    val showNoInternet by webViewModel.getNoInternetState().collectAsStateWithLifecycle()

    // Keyed on the connection state, so this runs again on every change. AVAILABLE and CHANGE both
    // give setFlag(false), and every other state gives true.
    LaunchedEffect(networkConnectivity) {
        webViewModel.setFlag(
            when (networkConnectivity) {
                ConnectionState.AVAILABLE -> false
                ConnectionState.CHANGE -> false
                else -> true
            }
        )
    }

    // Keyed on Unit, so this runs only on first composition, with the languageCode collected at
    // that moment. If the code is still empty then, the locale is never set here, because later
    // values do not restart the effect.
    LaunchedEffect(Unit) {
        if (languageCode.isNotEmpty()) {
            // The resources' own configuration object is changed in place, and updateConfiguration
            // below pushes it back to the same resources.
            context.resources.configuration.setLocale(
                Locale(
                    languageCode
                )
            )
            context.applicationContext.createConfigurationContext(context.resources.configuration)
            context.resources.updateConfiguration(
                context.resources.configuration,
                context.resources.displayMetrics
            )
        }
    }

    // Runs when the url or flags change, not on every recomposition, while url is non-empty.
    // withToken takes priority over directLink; makeFullLink is used only when neither applies.
    LaunchedEffect(url, checkNewEvent, directLink, withToken, addParams, premiumMode) {
        if (url.isNotEmpty()) {
            // hideLoading runs before any of the branches, and only for checkNewEvent screens.
            // With directLink=true and withToken=true the code takes updateToken, not
            // loadDirectLink.
            if (checkNewEvent) webViewModel.hideLoading()
            if (directLink && !withToken) {
                webViewModel.loadDirectLink(url)
            } else if (withToken) {
                webViewModel.updateToken(url)
            } else {
                webViewModel.makeFullLink(url, addParams, premiumMode)
            }
        }
    }

    // Retry shows loading, waits 400 ms, then reads the current connection state. Only AVAILABLE
    // clears the flag here, so a state of CHANGE leaves the plug up, even though the effect above
    // treats CHANGE as online. The snackbar is cleared either way.
    if (showNoInternet) {
        NoInternetConnectionPlugScreen(appThemeState) {
            // The coroutine runs in the lifecycle owner's scope, not the composition's, so it
            // finishes even if this screen leaves composition first.
            coroutineScope.launch {
                webViewModel.showLoading()
                delay(400)
                if (networkConnectivity == ConnectionState.AVAILABLE) {
                    webViewModel.setFlag(false)
                }
                webViewModel.clearSnackbar()
            }
        }
    }

    // Keyed only on lifecycle, so the observer keeps the showToolbar value from the composition
    // that registered it. onDispose removes the observer, so it does not outlive this screen.
    DisposableEffect(lifecycle) {
        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_STOP -> {
                        if (showToolbar) {
                            webViewModel.checkNewEvent()
                        }
                    }
                    else -> {}
                }
            }
        }

        lifecycle.addObserver(observer)

        onDispose {
            lifecycle.removeObserver(observer)
        }
    }

    // Created once with no keys, so both lambdas keep the router and view model from the first
    // composition. Passing stable lambdas keeps Toolbar and the WebViewClient from seeing a new
    // function on each recomposition.
    val handleNavigationUp = remember<() -> Unit> { { router.navigateUp() } }
    val onCloseClicked = remember<() -> Unit> { { webViewModel.clearSnackbar() } }

    // The page is only shown while a connection is available
    if (networkConnectivity == ConnectionState.AVAILABLE || networkConnectivity == ConnectionState.CHANGE) {
        // Runs when showCloseButton changes, and also each time this block re-enters composition
        // after connectivity returns.
        LaunchedEffect(showCloseButton) {
            if (showCloseButton) {
                webViewModel.showLoading()
            }
        }

        // The theme's toolbar colour fills the scaffold, the toolbar and the WebView background,
        // so no other colour shows between them.
        Scaffold(
            backgroundColor = colorResource(appThemeState.toolBar),
            topBar = {
                Toolbar(
                    modifier = Modifier
                        .background(colorResource(appThemeState.toolBar))
                        .statusBarsPadding(),
                    appTheme = appThemeState,
                    toolBarColor = colorResource(appThemeState.toolBar),
                    subscriptionText = title,
                    backButton = backButton,
                    handleNavigationUp = handleNavigationUp
                )
            }
        ) { outerPadding ->
                AndroidView(
                    factory = { ctx ->
                        WebView(ctx).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            webViewClient = object : WebViewClient() {
                                // Fires when the new page's content is about to be drawn, and
                                // clears the snackbar through the remembered lambda.
                                override fun onPageCommitVisible(view: WebView, url: String) {
                                    super.onPageCommitVisible(view, url)
                                    onCloseClicked()
                                }

                                override fun shouldOverrideUrlLoading(
                                    view: WebView,
                                    request: WebResourceRequest?
                                ): Boolean {
                                    return super.shouldOverrideUrlLoading(view, request)
                                }

                                override fun onReceivedError(
                                    view: WebView,
                                    request: WebResourceRequest?,
                                    error: WebResourceError
                                ) {
                                    super.onReceivedError(view, request, error)
                                }
                            }
                            // JavaScript and DOM storage are set before the first loadUrl, so the
                            // first page already runs with them.
                            settings.javaScriptEnabled = true
                            settings.domStorageEnabled = true
                            // The factory runs once, when the view is created, and loads nothing
                            // while the collected URL is empty. Accept-Language is always sent;
                            // udid and platform are added only when checkNewEvent is true.
                            if (webViewSettings.isNotEmpty()) {
                                val headersMap = mutableMapOf<String, String>()
                                headersMap["Accept-Language"] = languageCode
                                if (checkNewEvent) {
                                    headersMap["udid"] = deviceInfo.getAndroidId()
                                    headersMap["platform"] = deviceInfo.getOsName()
                                }
                                loadUrl(webViewSettings, headersMap)
                            }
                        }
                    },
                    update = { webView ->
                        if (webViewSettings.isNotEmpty()) {
                            // update builds the same headers as the factory. Compose calls it
                            // after the factory and again whenever a value it reads changes (the
                            // URL, languageCode, checkNewEvent), and each call issues a new
                            // loadUrl.
                            val headersMap = mutableMapOf<String, String>()
                            headersMap["Accept-Language"] = languageCode
                            if (checkNewEvent) {
                                headersMap["udid"] = deviceInfo.getAndroidId()
                                headersMap["platform"] = deviceInfo.getOsName()
                            }
                            webView.loadUrl(webViewSettings, headersMap)
                        }
                    },
                    modifier = Modifier.fillMaxSize().background(colorResource(appThemeState.toolBar))
                )
        }
    }

    // Driven by the getCheckEventInteractor flow, which is separate from the showLoading and
    // hideLoading calls above. The plug is emitted after all other content of this screen.
    if (checkEvent) {
        LoadingPlugScreen()
    }
}
