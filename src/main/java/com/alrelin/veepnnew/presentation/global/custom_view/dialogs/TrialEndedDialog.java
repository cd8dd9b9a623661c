/*
 * Shows a full-screen dialog that announces the end of a trial, with its whole view tree built in
 * code. The dialog method a creates a Dialog in the full-screen theme without a title, fills it
 * with createLayout and makes the window background transparent. The layout is a dimmed frame with
 * a close button in the top-end corner and a centered column holding a title, a content text, an
 * extend button and an upgrade button. The three listener classes in this package handle the
 * clicks: close calls a() on this dialog, while extend and upgrade read extendListener and
 * upgradeListener through the static getters.
 */
package com.alrelin.veepnnew.presentation.global.custom_view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import b.f.b.g;
import b.f.b.j;

import com.ralvidor.connect.R;

import java.util.HashMap;

import org.a.a.c_2;
import org.a.a.h;
import org.a.a.i;
import org.a.a.m;
import org.a.a.r;
import org.a.a.x;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public final class TrialEndedDialog extends DialogFragment {
    private HashMap viewCache;
    /**
     * Receivers for extend and upgrade clicks. Either may be null, and the matching click then
     * does nothing.
     */
    private TrialEndedDialog.ActionListener extendListener;
    private TrialEndedDialog.ActionListener upgradeListener;
    private View extendButton;
    private View upgradeButton;
    private View closeButton;
    public static final TrialEndedDialog.Companion companion = new TrialEndedDialog.Companion((g)null);

    @Override
    public Dialog a(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(this.u(), R.style.FullscreenTheme);
        Window window = dialog.getWindow();
        if (window == null) {
            j.a();
        }

        // Feature 1 is Window.FEATURE_NO_TITLE. Window features must be requested before
        // setContentView, which is why this comes first.
        window.requestFeature(1);
        // The layout needs a Context from v(). If that returns null, the dialog is returned with
        // no content view.
        androidx.fragment.app.d_2 activity = this.v();
        if (activity != null) {
            View content = (View)this.createLayout((Context)activity);
            dialog.setContentView(content);
        }

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            j.a();
        }

        // ColorDrawable(0) is fully transparent, so only the translucent frame from createLayout
        // darkens the screen.
        dialogWindow.setBackgroundDrawable((Drawable)(new ColorDrawable(0)));
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Builds the tree from the top down. Each child is created from its parent's ViewManager,
     * styled, added to the parent and then given layout params. The returned root frame is what a
     * sets as the content view.
     */
    private final FrameLayout createLayout(final Context context) {
        View root = (View)c_2.a_5.a().a(org.a.a.d.a_2.a.a(context, 0));
        r frame = (r)root;
        // #CC000000 is black at alpha 0xCC (204 of 255, about 80%), so the screen behind the
        // dialog shows through dimmed.
        frame.setBackgroundColor(Color.parseColor("#CC000000"));
        View frameView = (View)frame;
        int frameWidth = h.a();
        int frameHeight = h.a();
        frameView.setLayoutParams((ViewGroup.LayoutParams)(new FrameLayout.LayoutParams(frameWidth, frameHeight)));
        ViewManager manager = (ViewManager)frame;

        View closeView = (View)org.a.a.b_2.a_5.f().a(org.a.a.d.a_2.a.a(org.a.a.d.a_2.a.a(manager), 0));
        ImageButton close = (ImageButton)closeView;
        close.setOnClickListener((View.OnClickListener)(new CloseClickListener(context, this)));
        m.a(closeView, 0);
        Context paddingContext = closeView.getContext();
        j.a(paddingContext, "context");
        int padding = org.a.a.j.a(paddingContext, 16);
        closeView.setPadding(padding, padding, padding, padding);
        close.setImageResource(R.drawable.ic_close_dark);
        org.a.a.d.a_2.a.a(manager, closeView);
        Context widthContext = frameView.getContext();
        j.a(widthContext, "context");
        int closeWidth = org.a.a.j.a(widthContext, 42);
        Context heightContext = frameView.getContext();
        j.a(heightContext, "context");
        int closeHeight = org.a.a.j.a(heightContext, 42);
        // Gravity 8388661 is Gravity.TOP | Gravity.END (48 | 8388613). It pins the close button to
        // the top corner on the end side, which switches sides in right-to-left layouts.
        closeView.setLayoutParams((ViewGroup.LayoutParams)(new FrameLayout.LayoutParams(closeWidth, closeHeight, 8388661)));
        this.closeButton = closeView;

        // This column holds the title, the content text and both buttons, and each child uses
        // LinearLayout params.
        View columnView = (View)org.a.a.a_2.a_5.a().a(org.a.a.d.a_2.a.a(org.a.a.d.a_2.a.a(manager), 0));
        ViewManager column = (ViewManager)(x)columnView;

        View titleView = (View)org.a.a.b_2.a_5.j().a(org.a.a.d.a_2.a.a(org.a.a.d.a_2.a.a(column), 0));
        TextView title = (TextView)titleView;
        i.a(title, R.dimen.text_large_xxxx);
        i.b(title, R.color.dialog_trial_end_title);
        CalligraphyUtils.applyFontToTextView(context, title, context.getString(R.string.font_bold));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(h.b(), h.b());
        // Gravity 1 centers the title horizontally in the column; the content text and both
        // buttons use the same value.
        titleParams.gravity = 1;
        title.setLayoutParams((ViewGroup.LayoutParams)titleParams);
        title.setText(R.string.dialog_trial_end_title);
        org.a.a.d.a_2.a.a(column, titleView);

        View contentView = (View)org.a.a.b_2.a_5.j().a(org.a.a.d.a_2.a.a(org.a.a.d.a_2.a.a(column), 0));
        TextView content = (TextView)contentView;
        i.a(content, R.dimen.text_large_xx);
        i.b(content, R.color.dialog_trial_end_content);
        CalligraphyUtils.applyFontToTextView(context, content, context.getString(R.string.font_bold));
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(h.b(), h.b());
        Context contentContext = contentView.getContext();
        j.a(contentContext, "context");
        contentParams.topMargin = org.a.a.j.a(contentContext, 8);
        contentParams.gravity = 1;
        content.setLayoutParams((ViewGroup.LayoutParams)contentParams);
        content.setText(R.string.dialog_trial_end_content);
        org.a.a.d.a_2.a.a(column, contentView);

        Context extendContext = org.a.a.d.a_2.a.a(org.a.a.d.a_2.a.a(column), R.string.dialog_trial_end_extend);
        Button extend = new Button(extendContext);
        extend.setText(R.string.dialog_trial_end_extend);
        TextView extendText = (TextView)extend;
        // Keeps the label in the case it is written in, instead of any all-caps style that the
        // button theme applies.
        extendText.setAllCaps(false);
        View extendView = (View)extend;
        Context extendPaddingContext = extendView.getContext();
        j.a(extendPaddingContext, "context");
        i.d(extendView, org.a.a.j.a(extendPaddingContext, 8));
        // Gravity 17 is Gravity.CENTER, which centers the label inside the button.
        extend.setGravity(17);
        i.a(extendText, R.dimen.text_large);
        i.b(extendText, R.color.button_dark_text);
        m.b(extendView, R.drawable.button_dark);
        Context extendHeightContext = extendView.getContext();
        j.a(extendHeightContext, "context");
        // The height is set here and again in the layout params below, both from the same
        // dimension resource.
        extend.setHeight(org.a.a.j.b(extendHeightContext, R.dimen.height_default_buttons));
        // View.setElevation exists only from API 21, so older devices get a flat button.
        if (Build.VERSION.SDK_INT >= 21) {
            extend.setElevation(3.0F);
        }

        // Visibility 8 is View.GONE: the extend button starts hidden and takes no space, so the
        // upgrade button's top margin applies directly below the content text.
        extend.setVisibility(8);
        extend.setOnClickListener((View.OnClickListener)(new ExtendClickListener(context, this)));
        CalligraphyUtils.applyFontToTextView(context, (TextView)extend, context.getString(R.string.font_semibold));
        Context extendWidthContext = extendView.getContext();
        j.a(extendWidthContext, "context");
        int extendWidth = org.a.a.j.a(extendWidthContext, 250);
        Context extendParamsContext = extendView.getContext();
        j.a(extendParamsContext, "context");
        int extendHeight = org.a.a.j.b(extendParamsContext, R.dimen.height_default_buttons);
        LinearLayout.LayoutParams extendParams = new LinearLayout.LayoutParams(extendWidth, extendHeight);
        extendParams.gravity = 1;
        Context extendMarginContext = extendView.getContext();
        j.a(extendMarginContext, "context");
        extendParams.topMargin = org.a.a.j.a(extendMarginContext, 24);
        extend.setLayoutParams((ViewGroup.LayoutParams)extendParams);
        org.a.a.d.a_2.a.a(column, extendView);
        this.extendButton = extendView;

        // The upgrade button follows the same steps as extend but uses the light drawable and text
        // color, and it stays visible.
        Context upgradeContext = org.a.a.d.a_2.a.a(org.a.a.d.a_2.a.a(column), R.string.dialog_trial_end_upgrade);
        Button upgrade = new Button(upgradeContext);
        upgrade.setText(R.string.dialog_trial_end_upgrade);
        TextView upgradeText = (TextView)upgrade;
        upgradeText.setAllCaps(false);
        View upgradeView = (View)upgrade;
        Context upgradePaddingContext = upgradeView.getContext();
        j.a(upgradePaddingContext, "context");
        i.d(upgradeView, org.a.a.j.a(upgradePaddingContext, 8));
        upgrade.setGravity(17);
        i.a(upgradeText, R.dimen.text_large);
        i.b(upgradeText, R.color.button_light_text);
        m.b(upgradeView, R.drawable.button_light);
        Context upgradeHeightContext = upgradeView.getContext();
        j.a(upgradeHeightContext, "context");
        upgrade.setHeight(org.a.a.j.b(upgradeHeightContext, R.dimen.height_default_buttons));
        if (Build.VERSION.SDK_INT >= 21) {
            upgrade.setElevation(3.0F);
        }

        upgrade.setOnClickListener((View.OnClickListener)(new UpgradeClickListener(context, this)));
        CalligraphyUtils.applyFontToTextView(context, (TextView)upgrade, context.getString(R.string.font_semibold));
        Context upgradeWidthContext = upgradeView.getContext();
        j.a(upgradeWidthContext, "context");
        int upgradeWidth = org.a.a.j.a(upgradeWidthContext, 250);
        Context upgradeParamsContext = upgradeView.getContext();
        j.a(upgradeParamsContext, "context");
        int upgradeHeight = org.a.a.j.b(upgradeParamsContext, R.dimen.height_default_buttons);
        LinearLayout.LayoutParams upgradeParams = new LinearLayout.LayoutParams(upgradeWidth, upgradeHeight);
        upgradeParams.gravity = 1;
        Context upgradeMarginContext = upgradeView.getContext();
        j.a(upgradeMarginContext, "context");
        upgradeParams.topMargin = org.a.a.j.a(upgradeMarginContext, 24);
        upgrade.setLayoutParams((ViewGroup.LayoutParams)upgradeParams);
        org.a.a.d.a_2.a.a(column, upgradeView);
        this.upgradeButton = upgradeView;

        // The column is added to the frame, and gravity 17 (center) puts it in the middle of the
        // dimmed frame while the close button stays in its corner.
        org.a.a.d.a_2.a.a(manager, columnView);
        int columnWidth = h.b();
        int columnHeight = h.b();
        columnView.setLayoutParams((ViewGroup.LayoutParams)(new FrameLayout.LayoutParams(columnWidth, columnHeight, 17)));
        org.a.a.d.a_2.a.a(context, root);
        return (FrameLayout)root;
    }

    /**
     * These static accessors let the package's click listeners read the private listener fields;
     * each returns null when no listener is set.
     */
    public static final TrialEndedDialog.ActionListener getExtendListener(TrialEndedDialog dialog) {
        return dialog.extendListener;
    }

    public static final TrialEndedDialog.ActionListener getUpgradeListener(TrialEndedDialog dialog) {
        return dialog.upgradeListener;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void m() {
        Dialog dialog = this.g();
        // The dismiss message is cleared only when g() returns a dialog and K() is true, and this
        // happens before super.m() runs.
        if (dialog != null && this.K()) {
            dialog.setDismissMessage(null);
        }

        super.m();
        this.clearViewCache();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(g marker) {
            this();
        }
    }

    /**
     * Callback for the extend and upgrade buttons. It receives the dialog, so the receiver can act
     * on it, for example dismiss it.
     */
    public interface ActionListener {
        void onButtonClick(DialogFragment dialog);
    }
}
