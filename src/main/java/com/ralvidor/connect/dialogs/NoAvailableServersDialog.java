/*
 * Shows a confirm-only message whose body keeps the layout text but replaces each literal app_name
 * token with the app's name. Confirm passes the dialog to the optional listener. Whether it can be
 * cancelled is left to the base class.
 */
package com.ralvidor.connect.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvidor.connect.CApplication;
import com.ralvidor.connect.R;

import unnamed.BaseDialog;
import unnamed.DialogListener;

public class NoAvailableServersDialog extends BaseDialog {

    private DialogListener<NoAvailableServersDialog> confirmListener;

    @BindView(R.id.body)
    TextView mBody;

    public NoAvailableServersDialog() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.no_available_servers_d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // mBody must already be bound by the base call; otherwise this throws
        // NullPointerException. Text without the token passes through unchanged.
        mBody.setText(mBody.getText().toString().replace("app_name", CApplication.getInstance().getString(R.string.app_name)));
        return dialog;
    }

    @OnClick(R.id.confirm)
    public void confirm() {
        if (confirmListener != null) {
            confirmListener.onAction(this);
        }
    }

    public NoAvailableServersDialog setConfirmListener(DialogListener<NoAvailableServersDialog> confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }
}
