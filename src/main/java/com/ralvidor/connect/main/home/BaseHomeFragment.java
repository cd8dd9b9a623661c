/*
 * Base fragment for the VPN home screen. It inflates fragment_home, forwards lifecycle and click
 * events to a HomePresenter, and carries out the presenter's requests: preparing or starting
 * CharonVpnService, opening the server list and showing dialogs. A connect goes from the connect
 * button to presenter.onConnectClicked. When the presenter calls prepareVpn and the system
 * permission is still needed, connectPending is set and the permission requester runs;
 * resumePendingConnect later repeats the connect once. presenter and permissionRequester are
 * public fields and must be set before the fragment resumes or a connect is tried. The animation
 * and button hooks are empty here, and HomeFragment overrides them.
 */
package com.ralvidor.connect.main.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvidor.connect.R;
import com.ralvidor.connect.dialogs.AdNativeAdmobDialog;
import com.ralvidor.connect.dialogs.NoAvailableServersDialog;
import com.ralvidor.connect.dialogs.NoInternetDialog;
import com.ralvidor.connect.servers.ServersActivity;

import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

import unnamed.BaseFragment;
import unnamed.CompatAlertDialog;
import unnamed.HomePresenter;
import unnamed.HomeView;
import unnamed.OnPermissionGranted;
import unnamed.PermissionResultHandler;
import unnamed.VpnPermissionRequester;
import unnamed.VpnServiceListener;

public abstract class BaseHomeFragment extends BaseFragment implements HomeView, VpnServiceListener {

    public VpnPermissionRequester permissionRequester;
    // Set while the VPN permission is requested, so the connect is repeated afterwards
    private static boolean connectPending = false;
    private final int connectRequestCode = 1050;
    private final int prepareRequestCode = 1051;
    private CompatAlertDialog banDialog;
    public HomePresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        // Binding attaches the clicks on current_server_layout and btn_connect to selectServer and
        // uncheckedConnect.
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionResultHandler.handle(requestCode, permissions, grantResults, this);
    }

    @OnClick(R.id.current_server_layout)
    public void selectServer() {
        presenter.onSelectServerClicked();
    }

    void requestConnect() {
        presenter.onConnectClicked();
    }

    @Override
    public void prepareVpn() {
        Activity activity = getActivity();
        // getActivity is null while the fragment is detached, and the request is then dropped.
        if (activity == null) {
            return;
        }

        // prepare returns null when the VPN permission is already granted, so the service is
        // started at once with an empty extras bundle. Otherwise the connect is parked in
        // connectPending and the permission is requested.
        Intent intent = CharonVpnService.prepare(activity);
        if (intent == null) {
            intent = new Intent(activity, CharonVpnService.class);
            intent.putExtras(new Bundle());
            activity.startService(intent);
        } else {
            connectPending = true;
            permissionRequester.request();
        }
    }

    @OnClick(R.id.btn_connect)
    @OnPermissionGranted(requestCode = 1050)
    public void uncheckedConnect() {
        // Reached both from the connect button and through the annotation for request code 1050.
        requestConnect();
    }

    @Override
    public void openServerList() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent serverListIntent = new Intent(getContext(), ServersActivity.class);
        activity.startActivity(serverListIntent);
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onVpnStateChanged(VpnStateService.State state, boolean byUserAction) {
    }

    @Override
    public void startVpnService() {
        Intent intent = new Intent(getActivity(), CharonVpnService.class);
        // The fragment must be attached here, since getActivity is used without a null check.
        getActivity().startService(intent);
    }

    @Override
    public void resumePendingConnect() {
        // The flag is cleared before requestConnect, so a prepareVpn reached from it can set the
        // flag again if the permission is still missing.
        if (connectPending) {
            connectPending = false;
            requestConnect();
        }
    }

    @Override
    public void showNoInternetDialog() {
        NoInternetDialog dialog = new NoInternetDialog();
        dialog.setConfirmListener(shownDialog -> shownDialog.dismiss())
                .show(getChildFragmentManager(), "no_internet");
    }

    @Override
    public void showNoServersDialog() {
        NoAvailableServersDialog dialog = new NoAvailableServersDialog();
        dialog.setConfirmListener(shownDialog -> shownDialog.dismiss())
                .show(getChildFragmentManager(), "no_servers");
    }

    @Override
    public void showDisconnectDialog(View adView) {
        AdNativeAdmobDialog dialog = new AdNativeAdmobDialog();
        // The later button only closes the dialog. The rate button closes it and then calls
        // startVpnService. adView is handed to the dialog for display.
        dialog.setLaterListener(shownDialog -> shownDialog.dismiss())
                .setRateListener(shownDialog -> {
                    shownDialog.dismiss();
                    startVpnService();
                })
                .setAdView(adView)
                .show(getChildFragmentManager(), "disconnect");

    }

    @Override
    public void showBanDialog() {
        // Returns early while a ban dialog is already on screen, so repeated calls do not stack
        // dialogs. A dialog that has been closed is replaced by a new instance.
        if (banDialog != null && banDialog.isShowing()) {
            return;
        }
        CompatAlertDialog.Builder builder = new CompatAlertDialog.Builder(getContext(),
                R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(R.string.dialog_title_ban)
                .setMessage(R.string.dialog_content_ban)
                .setButton(R.string.ok, (dialogInterface, which) -> dialogInterface.cancel());
        banDialog = builder.create();
        banDialog.show();
    }

    /**
     * No-op here; HomeFragment overrides this and the hooks below to animate and update the
     * buttons.
     */
    public void showAstronaut() {
    }

    public void hideAstronaut() {
    }

    public void startWaves() {
    }

    @Override
    public void stopWaves() {
    }

    public void updateConnectButton(VpnStateService.State status) {
    }

    public void updateServerButton(VpnStateService.State status) {
    }
}
