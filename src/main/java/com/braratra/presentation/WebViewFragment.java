/*
 * Shows a web page in a WebView under a toolbar, dimming the page and showing a loading view while
 * it loads. onCreate reads the title, url, support flag and full link from the arguments.
 * onViewCreated sets up the toolbar, observes the view model's link and language, and either has
 * the view model build a full link from url or sets the given full link. Each link that arrives
 * configures the WebView and is loaded with an Accept-Language header. The client's page start and
 * finish callbacks set the loading property, and LoadingProperty toggles the overlay from that.
 */
package com.braratra.presentation;

import toolbar.ToolbarComponent;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentViewModelLazyKt;

import app.anko.AnkoViewManager;
import app.ui.base.BaseFragment;
import app.util.Intrinsics;
import internal.MutablePropertyReference1Impl;
import app.util.Reflection;
import koinandroid.ComponentCallbacksKt;
import scope.Scope;
import app.webview.ui.WebViewLayoutFactory;
import app.webview.ui.WebViewModel;

import delegation.Delegates;
import delegation.ReadWriteProperty;

import java.util.HashMap;
import java.util.Map;

import reflect.KProperty;

public final class WebViewFragment extends BaseFragment {

    /**
     * Resolved on the first getViewModel call; the store and the factory both take this fragment
     * as owner.
     */
    private final kotlin.Lazy viewModelDelegate;
    /**
     * Sent as Accept-Language; it stays en until a non-null language arrives from the view model.
     */
    private String language = "en";
    private final WebViewLayoutFactory viewBinding;
    private String title;
    private String url;
    private WebViewClient webViewClient;
    private boolean isSupport;
    private String fullLink;
    private final ReadWriteProperty loadingProperty;
    /**
     * Single property reference passed to the loading delegate on every set.
     */
    static final KProperty[] properties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(WebViewFragment.class, "loading", "getLoading()Z", 0))};

    public WebViewFragment() {
        FragmentProvider fragmentProvider = new FragmentProvider(this);
        Scope scope = ComponentCallbacksKt.getScope(this);
        // No qualifier or parameters are given; only the fragment's Koin scope is used.
        ViewModelFactoryProvider viewModelFactoryProvider = new ViewModelFactoryProvider(fragmentProvider, null, null, scope);
        viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(WebViewModel.class), new ViewModelStoreProvider(fragmentProvider), viewModelFactoryProvider);
        viewBinding = new WebViewLayoutFactory();

        Delegates delegates = Delegates.INSTANCE;
        // Starts false, so the overlay stays hidden until the first page starts.
        loadingProperty = new LoadingProperty(false, this);
    }

    private final void setupToolbar() {
        ToolbarComponent toolbar = viewBinding.getToolbarComponent();
        String str = title;
        // A missing title argument shows an empty toolbar title.
        if (str == null) {
            str = "";
        }
        toolbar.setTitle(str);
        // Back goes to the activity's back handling, not to the WebView's history.
        viewBinding.getToolbarComponent().getBackButton().setOnClickListener(view -> handleBackClick(this, view));
    }

    // Метод для обработки клика по кнопке "Назад"
    private static void handleBackClick(WebViewFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.requireActivity().onBackPressed();
    }

    private WebViewModel getViewModel() {
        return (WebViewModel) viewModelDelegate.getValue();
    }

    /**
     * Observers are bound to the view lifecycle and stop when the view is destroyed. This runs
     * once even when both url and fullLink are set.
     */
    private final void observeViewModel2() {
        WebViewModel viewModel = getViewModel();
        // Each non-null link reconfigures the WebView and loads it.
        viewModel.getLink().observe(getViewLifecycleOwner(), link -> loadLink(this, (String) link));

        WebViewModel viewModel2 = getViewModel();
        viewModel2.getLanguage().observe(getViewLifecycleOwner(), language -> applyLanguage(this, (String) language));
    }

    // Метод для загрузки ссылки
    private static void loadLink(WebViewFragment fragment, String link) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (link != null) {
            Log.d(fragment.getLogTag(), Intrinsics.stringPlus("webView link: ", link));
            // A new client is installed for every link, replacing the one from any earlier load.
            fragment.configureWebView();
            // The request headers that shouldInterceptRequest sees are a copy, so the language
            // goes with the load itself; the link can arrive before the language observer runs.
            String current = (String) fragment.getViewModel().getLanguage().getValue();
            // With no language value yet, the last known one is used, which is initially en.
            if (current != null) {
                fragment.language = current;
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept-Language", fragment.language);
            // For example, a language of de loads the link with Accept-Language: de.
            fragment.viewBinding.getWebView().loadUrl(link, headers);
        }
    }

    // Метод для применения языка
    private static void applyLanguage(WebViewFragment fragment, String language) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // A null language keeps the previous value. The page already shown is not reloaded, so a
        // change reaches only later requests and loads.
        if (language != null) {
            Intrinsics.checkNotNullExpressionValue(language, "language");
            fragment.language = language;
        }
    }

    private final void configureWebView() {
        webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String link) {
                super.onPageFinished(webView, link);
                // Clears the loading flag, which hides the overlay through LoadingProperty.
                setLoadingState(false);
            }

            @Override
            public void onPageStarted(WebView webView, String link, Bitmap bitmap) {
                super.onPageStarted(webView, link, bitmap);
                // Sets the loading flag, which shows the overlay.
                setLoadingState(true);
            }

            @Override
            @TargetApi(21)
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                // A null request skips the header change and goes straight to default handling.
                if (webResourceRequest != null) {
                    WebViewFragment fragment = WebViewFragment.this;
                    Map requestHeaders = webResourceRequest.getRequestHeaders();
                    Intrinsics.checkNotNullExpressionValue(requestHeaders, "it.requestHeaders");
                    requestHeaders.put("Accept-Language", fragment.language);
                }
                // The default implementation returns null, so the WebView fetches the resource
                // itself.
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }
        };


        viewBinding.getWebView().setWebViewClient(webViewClient);
        viewBinding.getWebView().getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled and may open windows automatically.
        viewBinding.getWebView().getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private void setLoadingState(boolean loading) {
        // Going through the delegate rather than a plain field is what triggers the overlay
        // change.
        loadingProperty.setValue(this, properties[0], loading);
    }

    void showLoadingOverlay() {
        // The page is dimmed to half opacity while the loading view is visible.
        viewBinding.getWebView().setAlpha(0.5f);
        viewBinding.getLoadingView().setVisibility(View.VISIBLE);
    }

    void hideLoadingOverlay() {
        viewBinding.getWebView().setAlpha(1.0f);
        viewBinding.getLoadingView().setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Absent keys leave these null and isSupport false.
            title = arguments.getString("extra_title");
            url = arguments.getString("extra_url");
            isSupport = arguments.getBoolean("is_support", false);
            fullLink = arguments.getString("full_link");
        }

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        WebViewLayoutFactory webViewLayoutFactory = viewBinding;
        AnkoViewManager.ViewCreators viewCreators = AnkoViewManager.DEFAULT;
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        // The layout is built in code and stored as the binding's root, which is then returned as
        // this fragment's view.
        webViewLayoutFactory.setRoot(viewCreators.createView(requireContext, requireContext(), false));
        return viewBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        setupToolbar();
        // The local url is tested again below to tell whether the observers were already attached.
        String url = this.url;
        if (url != null) {
            observeViewModel2();
            // The support flag picks which view-model method turns url into a full link.
            if (isSupport) {
                getViewModel().makeSupportFullLink(url);
            } else {
                getViewModel().makeFullLink(url);
            }
            WebViewModel viewModel = getViewModel();
            viewModel.selectedLanguage();
        }

        String link = fullLink;
        if (link != null) {
            // Skips a second set of observers when the url branch has already attached them.
            if (url == null) {
                observeViewModel2();
            }
            // A ready full link is handed to the view model as is, without the url-building step.
            getViewModel().setLink(link);
            WebViewModel viewModel = getViewModel();
            viewModel.selectedLanguage();
        }
    }
}
