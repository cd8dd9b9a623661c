package app.dialogs

import androidx.fragment.app.DialogFragment

/** The base of the view-based dialogs: a dialog fragment on its layout, with button listeners. */
abstract class BaseDialogFragment(contentLayoutId: Int) : DialogFragment(contentLayoutId) {
    /** Told which dialog's button was clicked. */
    fun interface ButtonClickListener {
        fun onClick(dialog: DialogFragment)
    }
}
