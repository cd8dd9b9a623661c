/*
 * A dialog with a body text and one confirm button. Clicking confirm passes the dialog to the
 * listener set through setConfirmListener, or does nothing when none is set. onCreateDialog adds
 * nothing to the base dialog, so the base class decides whether it can be cancelled.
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

public class CongratulationDialog extends BaseDialog {

    private DialogListener<CongratulationDialog> confirmListener;

    public CongratulationDialog() {
    }

    @BindView(R.id.body)
    TextView mBody;

    @Override
    protected int getLayoutId() {
        return R.layout.congratulation_d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @OnClick(R.id.confirm)
    public void confirm() {
        if (this.confirmListener != null) {
            this.confirmListener.onAction(this);
        }
    }

    /**
     * Returns this so the setter can be chained while building the dialog.
     */
    public CongratulationDialog setConfirmListener(DialogListener<CongratulationDialog> confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }
}
