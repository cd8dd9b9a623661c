/*
 * A dialog button listener that calls d2 on whichever dialog raised the action.
 */
package com.main.presentation

import androidx.fragment.app.DialogFragment
import app.dialogs.ActionDialogFragment

class DismissDialogListener : ActionDialogFragment.ButtonListener {
    override fun onAction(dialog: DialogFragment) {
        dialog.d2()
    }
}
