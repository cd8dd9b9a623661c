/*
 * Makes the view returned by the subclass's createView the entire content of the dialog that the
 * superclass creates. It requests a window feature before setting the content and then gives the
 * window a transparent background. No close button, card or buttons are added.
 */
package com.alrelin.veepnnew.presentation.global.custom_view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

public abstract class BaseDialog extends DialogFragment {

    private HashMap viewCache;

    public abstract View createView(Context ctx);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(1);
        }
        // When t() returns null, the dialog is returned without any content view.
        Context it = t();
        if (it != null) {
            dialog.setContentView(createView(it));
        }
        Window window2 = dialog.getWindow();
        if (window2 != null) {
            window2.setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialog;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void m() {
        // Same teardown order as the richer dialog base: clear the dismiss message conditionally,
        // call super.m(), then clear the cache.
        Dialog dialog = g();
        if (dialog != null && K()) {
            dialog.setDismissMessage(null);
        }
        super.m();
        clearViewCache();
    }
}
