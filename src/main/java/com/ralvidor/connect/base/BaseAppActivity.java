/*
 * Base screen that acts as the view for a presenter. It shows ad banners, toggles the go-premium
 * button by premium state, and runs the purchase and congratulation dialogs. A click on go-premium
 * opens a VIP dialog: its buy action calls presenter.onBuyClicked, while skip only dismisses it.
 * Activity results go to the presenter first, and processPurchase hands a SKU to the given billing
 * factory with this activity.
 */
package com.ralvidor.connect.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvidor.connect.CApplication;
import com.ralvidor.connect.R;
import com.ralvidor.connect.advertising.Providers;
import com.ralvidor.connect.dialogs.CongratulationDialog;
import com.ralvidor.connect.dialogs.VipDialog;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.BaseActivity;
import unnamed.BaseAppPresenter;
import unnamed.BaseAppView;
import unnamed.BillingFactory;

public class BaseAppActivity extends BaseActivity implements BaseAppView {

    public BaseAppPresenter presenter;
    @BindView(R.id.banners_layout) View mBannersLayout;
    @BindView(R.id.go_premium) View mGoPremium;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Injection runs after super.onCreate. The dialog callbacks and onActivityResult
        // dereference presenter.
        CApplication.getComponent().inject(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void showBanners(Providers provider) {
        adsManager.showBanner(provider, mBannersLayout);
    }

    @OnClick(R.id.go_premium)
    void openBuyDialog() {
        // Only the buy action reaches the presenter, through closeBuyDialog.
        new VipDialog().setBuyListener(dialog -> closeBuyDialog(this, dialog))
                .setSkipListener(VipDialog::dismiss)
                .show(getSupportFragmentManager(), "buy_dialog");
    }

    // Buy chosen in the VIP dialog: hand over to the presenter and close the dialog
    public static void closeBuyDialog(BaseAppActivity activity, VipDialog dialog) {
        activity.presenter.onBuyClicked();
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees every result first; only results it reports as unhandled fall through
        // to the default handling.
        if (!presenter.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void processPurchase(BillingFactory billingFactory, String sku) {
        billingFactory.purchase(this, sku);
    }

    @Override
    public void updatePremiumState(boolean isPremium) {
        if (isPremium) {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the views
            // around it do not shift.
            mGoPremium.setVisibility(View.INVISIBLE);
        } else {
            mGoPremium.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showCongratulationDialog() {
        new CongratulationDialog().setConfirmListener(dialog -> closeCongratulationDialog(this, dialog))
                .show(getSupportFragmentManager(), "congratulation_dialog");
    }

    // Congratulation dialog confirmed: notify the presenter and close the dialog
    public static void closeCongratulationDialog(BaseAppActivity activity, CongratulationDialog dialog) {
        activity.presenter.onCongratulationClosed();
        dialog.dismiss();
    }

}
