/*
 * A non-cancelable dialog with okay and later buttons and no bound fields. Each button passes the
 * dialog to its optional listener and does nothing when that listener is unset. Nothing in this
 * class closes the dialog; that is left to the listeners or the callers.
 */
package com.ralvidor.connect.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import butterknife.OnClick;

import com.ralvidor.connect.R;

import unnamed.BaseDialog;
import unnamed.DialogListener;

public class FeedbackDialog extends BaseDialog {

    private DialogListener<FeedbackDialog> laterListener;
    private DialogListener<FeedbackDialog> okayListener;

    @Override
    protected int getLayoutId() {
        return R.layout.feedback_d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Marked non-cancelable before it is handed back, unlike the confirm-only dialogs, which
        // keep the base setting.
        dialog.setCancelable(false);
        return dialog;
    }

    @OnClick(R.id.okay)
    public void okay() {
        if (okayListener != null)
            okayListener.onAction(this);
    }

    @OnClick(R.id.later)
    public void later() {
        if (laterListener != null)
            laterListener.onAction(this);
    }

    /**
     * Setters return this so calls can be chained.
     */
    public FeedbackDialog setOkayListener(DialogListener<FeedbackDialog> okayListener) {
        this.okayListener = okayListener;
        return this;
    }

    public FeedbackDialog setLaterListener(DialogListener<FeedbackDialog> laterListener) {
        this.laterListener = laterListener;
        return this;
    }
}
