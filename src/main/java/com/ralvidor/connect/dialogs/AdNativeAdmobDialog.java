/*
 * Shows a view supplied by the caller inside a non-cancelable dialog that has two buttons, and
 * each button forwards the dialog to its own optional listener. Callers chain setAdView and the
 * listener setters before the dialog builds its window. onCreateDialog then moves that view into
 * the container, or dismisses at once when no view was set.
 */
package com.ralvidor.connect.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvidor.connect.R;

import unnamed.BaseDialog;
import unnamed.DialogListener;

public class AdNativeAdmobDialog extends BaseDialog {

    @BindView(R.id.native_ads_container)
    FrameLayout mAdContainer;

    /**
     * Set through setAdView before onCreateDialog runs; it is read only there.
     */
    private View adView;

    private DialogListener<AdNativeAdmobDialog> laterListener;
    private DialogListener<AdNativeAdmobDialog> rateListener;

    @Override
    protected int getLayoutId() {
        return R.layout.adnative_admob_d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        // With no view the dialog dismisses itself straight away, but the created Dialog is still
        // returned.
        if (this.adView == null) {
            dismiss();
        } else {
            // This line expects mAdContainer to be bound by the base onCreateDialog; otherwise it
            // throws NullPointerException.
            mAdContainer.removeAllViews();
            // A View can have only one parent, and addView throws IllegalStateException if the
            // view is still attached somewhere else. It is detached here first, for example after
            // an earlier showing.
            if (this.adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.adView.getParent()).removeView(this.adView);
            }
            mAdContainer.addView(this.adView);
        }
        return dialog;
    }

    /**
     * The disconnect view triggers the rate listener. Without a listener the click does nothing.
     */
    @OnClick(R.id.disconnect)
    public void rate() {
        if (rateListener != null)
            rateListener.onAction(this);
    }

    @OnClick(R.id.cancel)
    public void later() {
        if (laterListener != null)
            laterListener.onAction(this);
    }

    public AdNativeAdmobDialog setAdView(View adView) {
        this.adView = adView;
        return this;
    }

    public AdNativeAdmobDialog setRateListener(DialogListener<AdNativeAdmobDialog> rateListener) {
        this.rateListener = rateListener;
        return this;
    }

    public AdNativeAdmobDialog setLaterListener(DialogListener<AdNativeAdmobDialog> laterListener) {
        this.laterListener = laterListener;
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
