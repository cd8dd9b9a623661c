/*
 * Gives typed access to an inflated main menu screen: bind wraps the root, the private constructor
 * finds every view once by id, and getRoot returns that root. The fields form five menu entries,
 * VPN, location, settings, subscription and account, each a container with an icon, a text and an
 * indicator image. They are followed by an account text, a banner with its title and button, and
 * two frame layouts.
 */
package com.main.tv.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/fragment_main_menu_tv.xml, as a view binding gives them. */
public final class FragmentMainBinding implements ViewBinding {
    private final View rootView;
    /**
     * Each menu entry repeats the same four fields, a container, an icon, a text and an indicator
     * image. Because every field is final, a new field declared here but left unassigned in the
     * constructor fails to compile.
     */
    public final LinearLayout menuVpnContainer;
    public final ImageView menuVpnIcon;
    public final TextView menuVpnText;
    public final ImageView menuVpnIndicator;
    public final LinearLayout menuLocationContainer;
    public final ImageView menuLocationIcon;
    public final TextView menuLocationText;
    public final ImageView menuLocationIndicator;
    public final LinearLayout menuSettingsContainer;
    public final ImageView menuSettingsIcon;
    public final TextView menuSettingsText;
    public final ImageView menuSettingsIndicator;
    public final LinearLayout menuSubscriptionContainer;
    public final ImageView menuSubscriptionIcon;
    public final TextView menuSubscriptionText;
    public final ImageView menuSubscriptionIndicator;
    public final LinearLayout menuMyAccountContainer;
    public final ImageView menuMyAccountIcon;
    public final TextView menuMyAccountText;
    public final ImageView menuMyAccountIndicator;
    public final TextView accountInfo;
    /**
     * bannerTitle and bannerButton are looked up from rootView like every other field, not from
     * banner, so they are found wherever they sit in the tree.
     */
    public final LinearLayout banner;
    public final TextView bannerTitle;
    public final Button bannerButton;
    /**
     * Two separate frame layouts; this binding only finds them, and the caller decides which one
     * receives content.
     */
    public final FrameLayout fragmentContainer;
    public final FrameLayout contentContainer;

    private FragmentMainBinding(View rootView) {
        this.rootView = rootView;
        // Each lookup is a fresh search of the tree from rootView, and an id missing from the tree
        // leaves its field null.
        menuVpnContainer = rootView.findViewById(R.id.menuVpnContainer);
        menuVpnIcon = rootView.findViewById(R.id.menuVpnIcon);
        menuVpnText = rootView.findViewById(R.id.menuVpnText);
        menuVpnIndicator = rootView.findViewById(R.id.menuVpnIndicator);
        menuLocationContainer = rootView.findViewById(R.id.menuLocationContainer);
        menuLocationIcon = rootView.findViewById(R.id.menuLocationIcon);
        menuLocationText = rootView.findViewById(R.id.menuLocationText);
        menuLocationIndicator = rootView.findViewById(R.id.menuLocationIndicator);
        menuSettingsContainer = rootView.findViewById(R.id.menuSettingsContainer);
        menuSettingsIcon = rootView.findViewById(R.id.menuSettingsIcon);
        menuSettingsText = rootView.findViewById(R.id.menuSettingsText);
        menuSettingsIndicator = rootView.findViewById(R.id.menuSettingsIndicator);
        menuSubscriptionContainer = rootView.findViewById(R.id.menuSubscriptionContainer);
        menuSubscriptionIcon = rootView.findViewById(R.id.menuSubscriptionIcon);
        menuSubscriptionText = rootView.findViewById(R.id.menuSubscriptionText);
        menuSubscriptionIndicator = rootView.findViewById(R.id.menuSubscriptionIndicator);
        menuMyAccountContainer = rootView.findViewById(R.id.menuMyAccountContainer);
        menuMyAccountIcon = rootView.findViewById(R.id.menuMyAccountIcon);
        menuMyAccountText = rootView.findViewById(R.id.menuMyAccountText);
        menuMyAccountIndicator = rootView.findViewById(R.id.menuMyAccountIndicator);
        accountInfo = rootView.findViewById(R.id.accountInfo);
        banner = rootView.findViewById(R.id.banner);
        bannerTitle = rootView.findViewById(R.id.bannerTitle);
        bannerButton = rootView.findViewById(R.id.bannerButton);
        fragmentContainer = rootView.findViewById(R.id.fragmentContainer);
        contentContainer = rootView.findViewById(R.id.contentContainer);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentMainBinding bind(View rootView) {
        return new FragmentMainBinding(rootView);
    }
}
