/*
 * Builds the help screen in code through HelpViewHolder and wires its back, feedback, FAQ, terms
 * of service and privacy policy buttons. Every button except back first checks network
 * availability and shows the no-connection dialog instead when offline. FAQ, terms and privacy
 * open WebViewActivity with a title and link from string resources and no transition animation.
 * Terms and privacy also report the click to Analytics, which comes from analyticsLazy backed by
 * AnalyticsInitializer. Feedback builds an email intent to a support address chosen by userModel,
 * carrying a device and account summary, and hands it to a chooser.
 */
package com.alrelin.veepnnew.presentation.help;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.f.b.j;
import b.f.b.q;
import b.f.b.s;
import b.g_2;
import b.h_2;
import b.k.g;

import com.alrelin.veepnnew.domain.analytics.Analytics;
import com.alrelin.veepnnew.domain.global.models.AccountInfo;
import com.alrelin.veepnnew.domain.global.models.ConnectionState;
import com.alrelin.veepnnew.domain.global.models.IdleState;
import com.alrelin.veepnnew.presentation.global.base.BaseFragment;
import com.alrelin.veepnnew.presentation.global.custom_view.dialogs.BaseAppDialog;
import com.alrelin.veepnnew.presentation.web_view.WebViewActivity;
import com.alrelin.veepnnew.util.DeviceInfo;
import com.alrelin.veepnnew.util.EmailIntentBuilder;
import app.network.NetworkUtils;
import com.ralvidor.connect.R;

import java.util.HashMap;

import org.a.a.e_2;

public final class HelpFragment extends BaseFragment {
    static final g[] $$delegatedProperties = new g[]{(g) s.a(new q(s.a(HelpFragment.class), "analytics", "getAnalytics()Lcom/alrelin/veepnnew/domain/analytics/Analytics;"))};
    /**
     * Created once per fragment. AnalyticsInitializer receives this fragment as its component, an
     * empty scope name and no qualifier.
     */
    private final g_2 analyticsLazy = h_2.a(new AnalyticsInitializer(this, "", null, org.b.b.c.b_2.a()));
    private HashMap _$_findViewCache;
    private final EmailIntentBuilder emailIntentBuilder = new EmailIntentBuilder();
    private final HelpViewHolder helpView = new HelpViewHolder();
    /**
     * Starts as IdleState; getSupportEmail branches on its type to pick the address.
     */
    private ConnectionState userModel = new IdleState();

    /**
     * Static bridges like this let the anonymous listeners below reach the fragment's private
     * methods.
     */
    public static final void access$goBack(HelpFragment fragment) {
        fragment.goBack();
    }

    public static final void access$showNoConnectionDialog(HelpFragment fragment, BaseAppDialog.Callback callback) {
        fragment.showNoConnectionDialog(callback);
    }

    private final Analytics getAnalytics() {
        g_2 lazy = this.analyticsLazy;
        g property = $$delegatedProperties[0];
        return (Analytics) lazy.a();
    }

    /**
     * Called from onCreateView right after helpView.createView. It attaches handlers to the
     * toolbar back button and the four action buttons of helpView.
     */
    private final void createDismissListener() {
        this.helpView.getToolbar().getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                HelpFragment.access$goBack(HelpFragment.this);
            }
        });
        this.helpView.getFeedbackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // An offline tap ends here with a null dialog callback, so no email intent is
                // built.
                if (!NetworkUtils.INSTANCE.isNetworkAvailable()) {
                    HelpFragment.access$showNoConnectionDialog(HelpFragment.this, null);
                    return;
                }
                HelpFragment.access$sendFeedbackEmail(HelpFragment.this);
            }
        });
        this.helpView.getFaqButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!NetworkUtils.INSTANCE.isNetworkAvailable()) {
                    HelpFragment.access$showNoConnectionDialog(HelpFragment.this, null);
                    return;
                }
                // getContext is null when the fragment is not attached, and the tap is then
                // ignored.
                Context context = HelpFragment.this.getContext();
                if (context != null) {
                    WebViewActivity.Companion companion = WebViewActivity.companion;
                    j.a(context, "context");
                    String string = context.getString(R.string.faq);
                    j.a(string, "context.getString(R.string.faq)");
                    String string2 = context.getString(R.string.faq_link);
                    j.a(string2, "context.getString(R.string.faq_link)");
                    // The final true is the flag that terms and privacy leave at its default
                    // through start$default.
                    companion.start(context, string, string2, true);
                    // Passing 0 for both animations suppresses the activity transition.
                    HelpFragment.this.requireActivity().overridePendingTransition(0, 0);
                }
            }
        });
        this.helpView.getTermsOfServiceButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!NetworkUtils.INSTANCE.isNetworkAvailable()) {
                    HelpFragment.access$showNoConnectionDialog(HelpFragment.this, null);
                    return;
                }
                // The click is reported before the page opens, and only when the device is online.
                HelpFragment.access$getAnalytics(HelpFragment.this).onTermsOfServiceClicked();
                HelpFragment.access$startAuthorization(HelpFragment.this);
            }
        });
        this.helpView.getPrivacyPolicyButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!NetworkUtils.INSTANCE.isNetworkAvailable()) {
                    HelpFragment.access$showNoConnectionDialog(HelpFragment.this, null);
                    return;
                }
                HelpFragment.access$getAnalytics(HelpFragment.this).onPrivacyPolicyClicked();
                HelpFragment.access$openPrivacyPolicy(HelpFragment.this);
            }
        });
    }

    /**
     * Opens the terms of service title and link in WebViewActivity. It does nothing if the
     * fragment has no context.
     */
    private final void startAuthorization() {
        Context context = getContext();
        if (context != null) {
            WebViewActivity.Companion companion = WebViewActivity.companion;
            j.a(context, "it");
            String string = getString(R.string.web_view_title_terms_of_service);
            j.a(string, "getString(R.string.web_v\u2026w_title_terms_of_service)");
            String string2 = getString(R.string.terms_of_service_link);
            j.a(string2, "getString(R.string.terms_of_service_link)");
            // mask 8: the last flag takes its default value
            WebViewActivity.Companion.start$default(companion, context, string, string2, false, 8, null);
            requireActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * Same steps as startAuthorization, but with the privacy policy title and link.
     */
    private final void openPrivacyPolicy() {
        Context context = getContext();
        if (context != null) {
            WebViewActivity.Companion companion = WebViewActivity.companion;
            j.a(context, "it");
            String string = getString(R.string.web_view_title_privacy_policy);
            j.a(string, "getString(R.string.web_view_title_privacy_policy)");
            String string2 = getString(R.string.privacy_policy_link);
            j.a(string2, "getString(R.string.privacy_policy_link)");
            // mask 8: the last flag takes its default value
            WebViewActivity.Companion.start$default(companion, context, string, string2, false, 8, null);
            requireActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * Passes the feedback intent, the choose-client title and the not-available text to
     * startChooserIntent from the base class.
     */
    private final void sendFeedbackEmail() {
        Intent buildFeedbackIntent = buildFeedbackIntent();
        String string = getString(R.string.feedback_choose_email_client);
        j.a(string, "getString(R.string.feedback_choose_email_client)");
        String string2 = getString(R.string.not_available_email_client);
        j.a(string2, "getString(R.string.not_available_email_client)");
        startChooserIntent(buildFeedbackIntent, string, string2);
    }

    private final Intent buildFeedbackIntent() {
        // The subject is email_subject_feedback formatted with app_name. The third argument is the
        // text from buildDeviceInfo.
        return this.emailIntentBuilder.build(getSupportEmail(), getString(R.string.email_subject_feedback, getString(R.string.app_name)), buildDeviceInfo());
    }

    private final String getSupportEmail() {
        String string;
        String message;
        // IdleState selects support_email_premium, and any other connection state selects
        // support_email. With the initial IdleState this returns the premium address.
        if (this.userModel instanceof IdleState) {
            string = getString(R.string.support_email_premium);
            message = "getString(R.string.support_email_premium)";
        } else {
            string = getString(R.string.support_email);
            message = "getString(R.string.support_email)";
        }
        j.a(string, message);
        return string;
    }

    /**
     * Fills the four format arguments of unable_to_connect_mail_text: the OS label, the device
     * name, the Android release string and the account id.
     */
    private final String buildDeviceInfo() {
        Object[] args = new Object[4];
        args[0] = getString(R.string.os);
        args[1] = DeviceInfo.INSTANCE.getDeviceName();
        args[2] = Build.VERSION.RELEASE;
        // The user is read from the global view model at tap time, so the id reflects its value at
        // that moment.
        AccountInfo user = (AccountInfo) getViewModelGlobal().getUser().getValue();
        // With no user loaded, the id falls back to Integer 0; otherwise it is a Long. For
        // example, user id 1234 gives 1234, and a null user gives 0.
        args[3] = user != null ? (Object) Long.valueOf(user.getId()) : Integer.valueOf(0);
        String string = getString(R.string.unable_to_connect_mail_text, args);
        j.a(string, "getString(R.string.unabl\u2026obal.user.value?.id ?: 0)");
        return string;
    }

    public static final void access$sendFeedbackEmail(HelpFragment fragment) {
        fragment.sendFeedbackEmail();
    }

    public static final Analytics access$getAnalytics(HelpFragment fragment) {
        return fragment.getAnalytics();
    }

    public static final void access$startAuthorization(HelpFragment fragment) {
        fragment.startAuthorization();
    }

    public static final void access$openPrivacyPolicy(HelpFragment fragment) {
        fragment.openPrivacyPolicy();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        j.b(layoutInflater, "inflater");
        HelpViewHolder helpViewHolder = this.helpView;
        e_2.a_2 companion = e_2.a;
        // The same context is fetched twice and passed as both of the first two arguments, with
        // false and mask 4 for the rest.
        Context context = getContext();
        if (context == null) {
            j.a();
        }
        j.a(context, "context!!");
        Context context2 = getContext();
        if (context2 == null) {
            j.a();
        }
        // createView runs before createDismissListener, which reads the toolbar and buttons from
        // the same holder; getRoot then supplies the returned view.
        helpViewHolder.createView(e_2.a_2.a(companion, context, context2, false, 4, null));
        createDismissListener();
        return this.helpView.getRoot();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        // Clearing this in onDestroyView keeps views from a destroyed hierarchy from being
        // returned once the fragment gets a new view.
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        // Before onCreateView or after onDestroyView there is no root view, so the lookup returns
        // null without caching anything.
        view = getView();
        if (view == null) {
            return null;
        }
        View findViewById = view.findViewById(i);
        // A null result is stored too, but it counts as a miss and is looked up again next time.
        this._$_findViewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }
}
