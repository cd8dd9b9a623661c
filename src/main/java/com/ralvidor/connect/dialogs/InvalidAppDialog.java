/*
 * A dialog with a title, a body and a confirm button. It inflates the same layout as
 * NoInternetDialog, then overwrites both texts with string resources in onCreateDialog. Confirm
 * passes the dialog to the optional listener.
 */
package com.ralvidor.connect.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvidor.connect.R;

import unnamed.BaseDialog;
import unnamed.DialogListener;

public class InvalidAppDialog extends BaseDialog {

    private DialogListener<InvalidAppDialog> confirmListener;

    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.body)
    TextView mBody;

    public InvalidAppDialog() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.no_internet_d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Both text views are used right after the base call, so they must be bound by then;
        // otherwise this throws NullPointerException.
        mTitle.setText(getContext().getString(R.string.dialog_title_ban));
        mBody.setText(getContext().getString(R.string.dialog_content_ban));
        return dialog;
    }

    @OnClick(R.id.confirm)
    public void confirm() {
        if (confirmListener != null) {
            confirmListener.onAction(this);
        }
    }

    public InvalidAppDialog setConfirmListener(DialogListener<InvalidAppDialog> confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }
}
