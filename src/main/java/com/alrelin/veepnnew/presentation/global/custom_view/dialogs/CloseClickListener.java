/*
 * Click handler for the close button that TrialEndedDialog builds in createLayout; each click
 * calls a() on the dialog passed in at construction.
 */
package com.alrelin.veepnnew.presentation.global.custom_view.dialogs;

import android.content.Context;
import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final Context context;
    final TrialEndedDialog dialog;

    @Override
    public final void onClick(View view) {
        this.dialog.a();
    }

    CloseClickListener(Context context, TrialEndedDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }
}
