/*
 * Shows a web page inside the app. onCreate reads the URL, title and support flag from the
 * launching Intent, hands the URL to a WebViewModel and observes its link and language LiveData.
 * Each non-null link rebuilds the whole layout in code (toolbar, progress bar, WebView),
 * configures the WebView and loads the link with an Accept-Language header built from the latest
 * language. The WebViewClient flips the loading property on page start and finish, which shows or
 * hides the progress bar and dims the WebView. The Companion builds the launching Intent from the
 * same extra keys the activity reads.
 */
package com.alrelin.veepnnew.presentation.web_view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.alrelin.veepnnew.LayoutExtensionsKt;
import com.alrelin.veepnnew.presentation.global.base.BaseActivity;
import com.alrelin.veepnnew.presentation.global.custom_view.Toolbar;
import com.ralvidor.connect.R;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import org.a.a.h;

public final class WebViewActivity extends BaseActivity {
    /**
     * Set through setToolbar by ToolbarConfigurer each time createLayout builds a toolbar.
     */
    private Toolbar toolbar;
    /**
     * Created in createLayout. Every accessor throws UninitializedPropertyAccessException if it is
     * read before the first link has been observed.
     */
    private WebView webView;
    private WebViewClient webViewClient;
    private WebViewModel viewModel;
    /**
     * The progress bar built in createLayout, whose visibility showLoading and hideLoading toggle.
     */
    private View loadingView;
    private final ReadWriteProperty loadingDelegate;
    private HashMap findViewCache;
    /**
     * Holds one entry, the KProperty for "loading", which setLoading passes to the delegate with
     * each write.
     */
    static final KProperty[] delegatedProperties;
    private String titleText;
    private String url;
    private static String urlExtraKey;
    private static String titleExtraKey;
    public static final Companion Companion;
    private static String supportExtraKey;
    /**
     * Sent as Accept-Language until the view model's language LiveData emits a non-null value.
     */
    private String language = "en";

    public WebViewActivity() {
        Delegates delegates = Delegates.INSTANCE;
        Boolean initialValue = false;
        // Observable "loading" property; changes toggle the loading indicator
        loadingDelegate = (ReadWriteProperty) new LoadingProperty(initialValue, initialValue, this);
    }

    public static final String getLogTag(WebViewActivity activity) {
        return activity.getLogTag();
    }

    public static final void setToolbar(WebViewActivity activity, Toolbar toolbar) {
        activity.toolbar = toolbar;
    }

    public static final void setLanguage(WebViewActivity activity, String language) {
        activity.language = language;
    }

    /**
     * Bridge for the WebViewClient callbacks: true on page start, false on page finish.
     */
    public static final void applyLoading(WebViewActivity activity, boolean loading) {
        activity.setLoading(loading);
    }

    private final void setLoading(boolean loading) {
        loadingDelegate.setValue(this, delegatedProperties[0], loading);
    }

    public static final void callConfigureWebView(WebViewActivity activity) {
        activity.configureWebView();
    }

    /**
     * Throws instead of returning null when createLayout has not run yet.
     */
    public static final WebView getWebView(WebViewActivity activity) {
        WebView webView = activity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
        }
        return webView;
    }

    public static final String getLanguage(WebViewActivity activity) {
        return activity.language;
    }

    /**
     * Read by ToolbarConfigurer. onCreate assigns titleText before any layout can be built, so
     * that path does not throw.
     */
    public static final String getTitleText(WebViewActivity activity) {
        String titleText = activity.titleText;
        if (titleText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleText");
        }
        return titleText;
    }

    public static final void callShowLoading(WebViewActivity activity) {
        activity.showLoading();
    }

    public static final void callHideLoading(WebViewActivity activity) {
        activity.hideLoading();
    }

    public static final String getUrlExtraKey() {
        return urlExtraKey;
    }

    public static final String getTitleExtraKey() {
        return titleExtraKey;
    }

    public static final String getSupportExtraKey() {
        return supportExtraKey;
    }

    /**
     * Both observers use this activity as LifecycleOwner, so LiveData drops them once the activity
     * is destroyed.
     */
    private final void observeViewModel() {
        WebViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }
        LiveData<String> data = viewModel.getLink();
        LifecycleOwner owner = (LifecycleOwner) this;
        data.observe(owner, (Observer) new Observer<String>() {
            @Override
            public final void onChanged(String url) {
                // Null links are ignored, so no layout is set until the view model publishes a
                // URL.
                if (url != null) {
                    Log.d(WebViewActivity.getLogTag(WebViewActivity.this), "webView link: " + url);
                    WebViewActivity activity = WebViewActivity.this;
                    // The content view is rebuilt for each emitted link, replacing webView and
                    // loadingView. createLayout must run before configureWebView, which reads
                    // webView.
                    activity.setContentView(activity.createLayout());
                    WebViewActivity.callConfigureWebView(WebViewActivity.this);
                    // The language is read straight from the LiveData, so the first load already
                    // carries it when a value is set. With "de" the header is Accept-Language: de,
                    // and with null the previous or default "en" is kept.
                    String current = (String) viewModel.getLanguage().getValue();
                    if (current != null) {
                        WebViewActivity.setLanguage(WebViewActivity.this, current);
                    }
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept-Language", WebViewActivity.getLanguage(WebViewActivity.this));
                    WebViewActivity.getWebView(WebViewActivity.this).loadUrl(url, headers);
                }
            }
        });
        WebViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }
        // Only updates the stored language. The loaded page is not reloaded, but later intercepted
        // requests and the next link use the new value.
        model.getLanguage().observe(owner, (Observer) new Observer<String>() {
            @Override
            public final void onChanged(String language) {
                if (language != null) {
                    WebViewActivity.setLanguage(WebViewActivity.this, language);
                }
            }
        });
    }

    /**
     * False when the extra is absent.
     */
    private final boolean isSupport() {
        return getIntent().getBooleanExtra(supportExtraKey, false);
    }

    /**
     * Throws if the launching Intent has no URL extra, so onCreate fails without one.
     */
    private final String getUrlFromIntent() {
        String stringExtra = getIntent().getStringExtra(urlExtraKey);
        Intrinsics.checkExpressionValueIsNotNull((Object) stringExtra, "intent.getStringExtra(EXTRA_URL)");
        return stringExtra;
    }

    private final String getTitleFromIntent() {
        String stringExtra = getIntent().getStringExtra(titleExtraKey);
        Intrinsics.checkExpressionValueIsNotNull((Object) stringExtra, "intent.getStringExtra(EXTRA_TITLE)");
        return stringExtra;
    }

    private final void configureWebView() {
        // Its callbacks drive the loading property, so each page start shows the spinner and the
        // matching finish hides it.
        webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebViewActivity.applyLoading(WebViewActivity.this, false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WebViewActivity.applyLoading(WebViewActivity.this, true);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Puts the current language into the request's header map, then defers to the
                // default handling, which returns null so the WebView loads the request itself.
                if (request != null) {
                    Map<String, String> requestHeaders = request.getRequestHeaders();
                    Intrinsics.checkExpressionValueIsNotNull(requestHeaders, "it.requestHeaders");
                    requestHeaders.put("Accept-Language", WebViewActivity.getLanguage(WebViewActivity.this));
                }
                return super.shouldInterceptRequest(view, request);
            }
        };
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
        }
        WebViewClient client = this.webViewClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webViewClient");
        }
        webView.setWebViewClient(client);
        WebView settingsWebView = this.webView;
        if (settingsWebView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
        }
        WebSettings settings = settingsWebView.getSettings();
        Intrinsics.checkExpressionValueIsNotNull(settings, "webView.settings");
        // JavaScript is enabled, and scripts may open windows automatically.
        settings.setJavaScriptEnabled(true);
        WebView jsWebView = this.webView;
        if (jsWebView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
        }
        WebSettings settings1 = jsWebView.getSettings();
        Intrinsics.checkExpressionValueIsNotNull(settings1, "webView.settings");
        settings1.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * Dims the WebView to half opacity and shows the progress bar. Both views must exist, so this
     * only works after createLayout.
     */
    private final void showLoading() {
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
        }
        webView.setAlpha(0.5F);
        View loadingView = this.loadingView;
        if (loadingView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingView");
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Restores full opacity and sets the progress bar to GONE, so it takes no space in the layout.
     */
    private final void hideLoading() {
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
        }
        webView.setAlpha(1.0F);
        View loadingView = this.loadingView;
        if (loadingView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingView");
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Creates the cache lazily. On a miss it calls findViewById and stores the result, and because
     * a stored null reads back as a miss, ids that are not found are looked up again on every
     * call.
     */
    @Override
    public View findCachedViewById(int id) {
        if (findViewCache == null) {
            findViewCache = new HashMap<>();
        }
        View view = (View) findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On API 21 and above, the status bar takes the color whose resource id is read from n.a's
        // result for settingsStatusBarColor.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            Intrinsics.checkExpressionValueIsNotNull(window, "window");
            window.setStatusBarColor(ContextCompat.getColor((Context) this,
                    org.a.a.n.a(this, R.attr.settingsStatusBarColor).resourceId));
        }
        // ViewModelProviders keeps the same WebViewModel for this activity across configuration
        // changes.
        ViewModel provided = ViewModelProviders.of((FragmentActivity) this).get(WebViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(provided, "ViewModelProviders.of(th\u2026WebViewModel::class.java)");
        this.viewModel = (WebViewModel) provided;
        // URL and title are read before observeViewModel, so titleText is set before any link can
        // trigger createLayout and ToolbarConfigurer.
        this.url = getUrlFromIntent();
        this.titleText = getTitleFromIntent();
        // Observers are registered before the URL is handed over and start is called, so values
        // the model posts reach them once the activity is started.
        observeViewModel();
        // The support flag only chooses which view model method receives the URL.
        if (isSupport()) {
            WebViewModel viewModel = this.viewModel;
            if (viewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            }
            String url = this.url;
            if (url == null) {
                Intrinsics.throwUninitializedPropertyAccessException("url");
            }
            viewModel.openSupportUrl(url);
        } else {
            WebViewModel viewModel = this.viewModel;
            if (viewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            }
            String url = this.url;
            if (url == null) {
                Intrinsics.throwUninitializedPropertyAccessException("url");
            }
            viewModel.openUrl(url);
        }
        WebViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }
        viewModel.start();
    }

    /**
     * Builds the view tree in code: a root container with the toolbar on top and a frame below
     * holding the progress bar and then the WebView. It assigns loadingView and webView as side
     * effects and returns the root.
     */
    public final View createLayout() {
        View root = (View) org.a.a.a_2.a_5.a().invoke(org.a.a.d.a_2.a.a((Context) this, 0));
        org.a.a.x container = (org.a.a.x) root;
        container.setLayoutParams(new ViewGroup.LayoutParams(h.a(), h.a()));
        LayoutExtensionsKt.addComponent((ViewGroup) container, (org.a.a.d_2) new Toolbar(),
                (Function1) new ToolbarConfigurer(container, this));
        ViewManager containerManager = (ViewManager) container;
        View frameView = (View) org.a.a.c_2.a_5.a().invoke(
                org.a.a.d.a_2.a.a(org.a.a.d.a_2.a.a(containerManager), 0));
        org.a.a.r secondLayout = (org.a.a.r) frameView;
        ViewManager frameManager = (ViewManager) secondLayout;
        View progressView = (View) org.a.a.b_2.a_5.h().invoke(
                org.a.a.d.a_2.a.a(org.a.a.d.a_2.a.a(frameManager), 0));
        ProgressBar progressBar = (ProgressBar) progressView;
        progressBar.setIndeterminate(true);
        // On API 21 and above the spinner is tinted with R.color.web_view_loading, and SRC_IN
        // keeps the drawable's shape while replacing its color.
        if (Build.VERSION.SDK_INT >= 21) {
            Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
            if (indeterminateDrawable != null) {
                indeterminateDrawable.setColorFilter(ContextCompat.getColor(progressBar.getContext(),
                        R.color.web_view_loading), PorterDuff.Mode.SRC_IN);
            }
        }
        org.a.a.d.a_2.a.a(frameManager, progressView);
        View progressBarView = (View) progressBar;
        int progressWidth = h.b();
        int progressHeight = h.b();
        progressBarView.setLayoutParams((ViewGroup.LayoutParams) new FrameLayout.LayoutParams(progressWidth,
                progressHeight, 17));
        // Saved so showLoading and hideLoading toggle this exact view.
        loadingView = progressBarView;
        View createdView = (View) org.a.a.b_2.a_5.b().invoke(
                org.a.a.d.a_2.a.a(org.a.a.d.a_2.a.a(frameManager), 0));
        // Added to the frame after the progress bar, so the FrameLayout draws the WebView on top
        // of it. The half opacity from showLoading lets the spinner show through.
        WebView webView1 = (WebView) createdView;
        org.a.a.d.a_2.a.a(frameManager, createdView);
        View webViewView = (View) webView1;
        int webViewWidth = h.a();
        int webViewHeight = h.a();
        webViewView.setLayoutParams((ViewGroup.LayoutParams) new FrameLayout.LayoutParams(webViewWidth,
                webViewHeight));
        // Replaces any WebView from an earlier link, so configureWebView must run again for the
        // new one.
        webView = (WebView) webViewView;
        secondLayout.setLayoutParams(new ViewGroup.LayoutParams(h.a(), h.a()));
        org.a.a.d.a_2.a.a(containerManager, frameView);
        FrameLayout frameLayout = (FrameLayout) frameView;
        org.a.a.d.a_2.a.a(this, root);
        // The root is cast to LinearLayout, so the root factory has to produce one.
        return (View) (LinearLayout) root;
    }

    static {
        // Keys shared by Companion.start and the intent getters used in onCreate; values only
        // round-trip because both sides read these same strings.
        urlExtraKey = "extra_url";
        titleExtraKey = "extra_title";
        supportExtraKey = "is_support";
        // Describes the mutable Boolean property "loading" with getter getLoading()Z, the metadata
        // handed to loadingDelegate on each write.
        delegatedProperties = new KProperty[]{(KProperty) Reflection.mutableProperty1(
                new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(WebViewActivity.class),
                        "loading",
                        "getLoading()Z"))};
        Companion = new Companion(null);
        urlExtraKey = "extra_url";
        titleExtraKey = "extra_title";
        supportExtraKey = "is_support";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        // Default-argument bridge: isSupport falls back to false when its mask bit is set
        public static void start$default(Companion companion, Context context, String title, String url,
                                         boolean isSupport, int mask, Object marker) {
            // Example: mask 8 (binary 1000) forces isSupport to false whatever was passed, and
            // mask 0 forwards the given value.
            companion.start(context, title, url, (mask & 8) != 0 ? false : isSupport);
        }

        public final String getUrlExtraKey() {
            return WebViewActivity.getUrlExtraKey();
        }

        /**
         * Puts the title, URL and support flag under the activity's extra keys and starts
         * WebViewActivity from the given context. A null context, title or url fails before any
         * Intent is built.
         */
        public final void start(Context context, String title, String url, boolean isSupport) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(title, "title");
            Intrinsics.checkParameterIsNotNull(url, "url");
            Intent intent = new Intent(context, WebViewActivity.class);
            Companion companion = (Companion) this;
            intent.putExtra(companion.getTitleExtraKey(), title);
            intent.putExtra(companion.getUrlExtraKey(), url);
            intent.putExtra(companion.getSupportExtraKey(), isSupport);
            context.startActivity(intent);
        }

        public final String getTitleExtraKey() {
            return WebViewActivity.getTitleExtraKey();
        }

        public final String getSupportExtraKey() {
            return WebViewActivity.getSupportExtraKey();
        }
    }
}
