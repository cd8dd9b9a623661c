/*
 * Screen that lists server groups. onCreate sets up the toolbar and a vertical
 * LinearLayoutManager, and the adapter arrives later through setAdapter. Both the toolbar's
 * navigation and the system back button call presenter4.goBack() instead of finishing; close() is
 * the only path here that calls finish(). showVipDialog opens a purchase dialog whose buy action
 * starts a purchase and then dismisses it.
 */
package com.ralvidor.connect.servers;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvidor.connect.R;
import com.ralvidor.connect.base.BaseAppActivity;
import com.ralvidor.connect.dialogs.VipDialog;

import unnamed.ServersPresenter;
import unnamed.ServersView;

public class ServersActivity extends BaseAppActivity implements ServersView {
    /**
     * Not assigned in this class; navigation clicks and onBackPressed both call through it.
     */
    public ServersPresenter presenter4;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    @BindView(R.id.server_list)
    RecyclerView mServerRecyclerView;

    private RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servers);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        mToolbarTitle.setText(R.string.activity_server_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().b(true);
            getSupportActionBar().a(true);
        }
        mToolbar.setNavigationOnClickListener(
                view -> onNavigationClick(this, view));

        // A RecyclerView lays out nothing without a layout manager, so this is set before any
        // adapter is attached.
        layoutManager = new LinearLayoutManager(this);
        mServerRecyclerView.setLayoutManager(layoutManager);
    }

    public static void onNavigationClick(ServersActivity instance, View view) {
        instance.presenter4.goBack();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        mServerRecyclerView.setAdapter(adapter);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showVipDialog(int i) {
        // The start position from the caller goes to the dialog unchanged; skip only dismisses.
        new VipDialog().setBuyListener(
                dialog -> onBuyDialogClosed(this, dialog))
                .setSkipListener(
                        dialog -> dialog.dismiss())
                .setStartPosition(i)
                .show(getSupportFragmentManager(), "buy_dialog");
    }

    /**
     * The purchase is started before the dialog is dismissed.
     */
    public static void onBuyDialogClosed(ServersActivity instance, VipDialog dialogInstance) {
        instance.presenter.startPurchase();
        dialogInstance.dismiss();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back does not finish the screen by itself;
        // goBack() decides what happens.
        presenter4.goBack();
    }
}
