/*
 * A confirm-only dialog whose body keeps the layout text with each literal app_name token replaced
 * by the app's name. Confirm passes the dialog to the optional listener, and nothing happens when
 * none is set.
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

public class NoInternetDialog extends BaseDialog {

    private DialogListener<NoInternetDialog> confirmListener;

    @BindView(R.id.body)
    TextView mBody;

    public NoInternetDialog() {
    }

    @Override
    protected int getLayoutId() {
        // InvalidAppDialog inflates this layout too but rewrites both texts. Here the layout's own
        // body text is kept apart from the token swap.
        return R.layout.no_internet_d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        mBody.setText(mBody.getText().toString().replace("app_name", CApplication.getInstance().getString(R.string.app_name)));
        return dialog;
    }

    @OnClick(R.id.confirm)
    public void confirm() {
        if (confirmListener != null) {
            confirmListener.onAction(this);
        }
    }

    public NoInternetDialog setConfirmListener(DialogListener<NoInternetDialog> confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }
}
