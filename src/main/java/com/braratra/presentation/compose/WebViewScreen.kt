/*
 * Shows a web page under a toolbar by driving a platform WebView from view-model state. An effect
 * keyed on the navigation parameters tells the view model to load a cached, local or plain url.
 * The WebView then loads the url the view model exposes, both when it is created and on update
 * passes. Each load sends a language header, plus device headers when clearHistory is set. A
 * one-time effect applies the stored language to the resources configuration, and a lifecycle
 * observer reports stop events to the view model.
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import device.DeviceInfo

import java.util.Locale

import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named

import root.RootViewModel

import slots.OutOfSlotsViewModel

import app.toolbar.Toolbar

import webview.WebViewViewModel

/**
 * The lint suppression covers turning on JavaScript for the WebView created below.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebViewScreen(
    url: String,
    title: String,
    cached: Boolean,
    local: Boolean = false,
    clearHistory: Boolean,
    reload: Boolean,
    keepScreenOn: Boolean,
    viewModel: WebViewViewModel = koinViewModel(),
    reloadAction: RootViewModel = koinViewModel(qualifier = named("root")),
    outOfSlotsViewModel: OutOfSlotsViewModel = koinViewModel(),
    analyticsViewModel: DeviceInfo = koinInject(),
) {
    // Supplies the toolbar's ui state and the background color resource used by the toolbar,
    // scaffold and web area.
    val webState = outOfSlotsViewModel.uiState
        .collectAsStateWithLifecycle()

    // The WebView loads this view-model value, not the url parameter, so nothing is shown until
    // the view model publishes a non-empty url.
    val urlState = viewModel.url
        .collectAsStateWithLifecycle()

    // Used both for the Locale below and for the Accept-Language header value.
    val languageState = viewModel.language
        .collectAsStateWithLifecycle()

    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // Runs when the url or flags change, not on every recomposition
    LaunchedEffect(url, clearHistory, cached, local, reload) {
        // An empty url skips everything, including the history clear.
        if (url.isNotEmpty()) {
            // History is cleared before the load call whenever the flag is set.
            if (clearHistory) {
                viewModel.clearHistory()
            }

            // local takes precedence: cached=true, local=true goes to loadLocal; both false goes
            // to load with the reload flag.
            if (cached && !local) {
                viewModel.loadCached(url)
            } else if (local) {
                viewModel.loadLocal(url)
            } else {
                viewModel.load(url, reload)
            }
        }
    }

    // Keyed on Unit, so it runs once per entry into composition with the language held at that
    // moment; later language changes are not reapplied here.
    LaunchedEffect(Unit) {
        if (languageState.value.isNotEmpty()) {
            // A value such as "fr" becomes Locale("fr").
            val locale = Locale(languageState.value)
            val config = context.resources.configuration
            config.setLocale(locale)
            context.applicationContext.createConfigurationContext(config)
            context.resources.updateConfiguration(config, context.resources.displayMetrics)
        }
    }

    // Keyed on lifecycle, so the observer is re-registered if the owner changes and removed on
    // dispose so it does not outlive the screen.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> {
                    // keepScreenOn is captured when the effect starts; a later change of this
                    // parameter is not seen by the observer.
                    if (keepScreenOn) {
                        viewModel.onStop()
                    }
                }
                else -> {}
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }

    Scaffold(
        topBar = {
            Toolbar(
                title = title,
                color = colorResource(webState.value.backgroundColor),
                uiState = webState.value,
                modifier = Modifier
                    .background(colorResource(webState.value.backgroundColor))
                    .statusBarsPadding(),
                reload = {
                    reloadAction.reload()
                },
            )
        },
        backgroundColor = colorResource(webState.value.backgroundColor),
    ) { padding ->
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                    )
                    // Both overrides only call super, so errors and navigation keep the default
                    // WebViewClient handling.
                    webViewClient = object : WebViewClient() {
                        override fun onReceivedError(
                            view: WebView,
                            request: WebResourceRequest,
                            error: WebResourceError
                        ) {
                            super.onReceivedError(view, request, error)
                        }

                        override fun shouldOverrideUrlLoading(
                            view: WebView,
                            request: WebResourceRequest
                        ): Boolean {
                            return super.shouldOverrideUrlLoading(view, request)
                        }
                    }
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true

                    // The factory runs once when the view is first created.
                    if (urlState.value.isNotEmpty()) {
                        // With language "de" and clearHistory true, the map holds Accept-Language,
                        // udid and platform; without clearHistory only Accept-Language.
                        val headersMap = mutableMapOf("Accept-Language" to languageState.value)
                        if (clearHistory) {
                            headersMap["udid"] = analyticsViewModel.udid
                            headersMap["platform"] = analyticsViewModel.platform
                        }
                        loadUrl(urlState.value, headersMap)
                    }
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .background(colorResource(webState.value.backgroundColor)),
            update = { webView ->
                if (urlState.value.isNotEmpty()) {
                    // AndroidView reruns this block when state it reads changes, so a new url or
                    // language from the view model triggers a fresh loadUrl with rebuilt headers.
                    val headersMap = mutableMapOf("Accept-Language" to languageState.value)
                    if (clearHistory) {
                        headersMap["udid"] = analyticsViewModel.udid
                        headersMap["platform"] = analyticsViewModel.platform
                    }
                    webView.loadUrl(urlState.value, headersMap)
                }
            }
        )
    }
}
