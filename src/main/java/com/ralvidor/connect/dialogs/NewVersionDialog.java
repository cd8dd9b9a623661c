/*
 * A non-cancelable dialog offering update and later actions. Its body keeps the layout text but
 * swaps every literal app_name token for the app's name string. Clicks on the update and close
 * views pass the dialog to their optional listeners.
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

public class NewVersionDialog extends BaseDialog {

    private DialogListener<NewVersionDialog> laterListener;
    private DialogListener<NewVersionDialog> updateListener;

    @BindView(R.id.body)
    TextView mBody;

    public NewVersionDialog() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.update_d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        // Example: if the layout body reads "app_name has a new version" and the name resource is
        // "X", the text becomes "X has a new version". replace swaps every occurrence, and text
        // without the token is left as it is.
        mBody.setText(mBody.getText().toString().replace("app_name", CApplication.getInstance().getString(R.string.app_name)));
        return dialog;
    }

    @OnClick(R.id.update)
    public void update() {
        if (updateListener != null) {
            updateListener.onAction(this);
        }
    }

    /**
     * The close view, not a view named later, triggers the later listener.
     */
    @OnClick(R.id.close)
    public void later() {
        if (laterListener != null) {
            laterListener.onAction(this);
        }
    }

    public NewVersionDialog setUpdateListener(DialogListener<NewVersionDialog> updateListener) {
        this.updateListener = updateListener;
        return this;
    }

    public NewVersionDialog setLaterListener(DialogListener<NewVersionDialog> laterListener) {
        this.laterListener = laterListener;
        return this;
    }
}
