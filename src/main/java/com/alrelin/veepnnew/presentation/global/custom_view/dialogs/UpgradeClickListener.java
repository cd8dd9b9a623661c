/*
 * Click handler for the upgrade button in TrialEndedDialog. On each click it reads the dialog's
 * upgrade listener at that moment through the static getter, because the field is private, and
 * passes the dialog to it.
 */
package com.alrelin.veepnnew.presentation.global.custom_view.dialogs;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.DialogFragment;

final class UpgradeClickListener implements View.OnClickListener {
    final Context context;
    final TrialEndedDialog dialog;

    @Override
    public final void onClick(View view) {
        TrialEndedDialog.ActionListener listener = TrialEndedDialog.getUpgradeListener(this.dialog);
        // No upgrade listener has to be set, so a null result makes the click do nothing.
        if (listener != null) {
            listener.onButtonClick((DialogFragment)this.dialog);
        }

    }

    UpgradeClickListener(Context context, TrialEndedDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }
}
