/*
 * Button listener whose only action is calling a() on the clicked dialog; MainFragment passes it
 * as the feedback dialog's second listener.
 */
package com.alrelin.veepnnew.presentation.main;

import androidx.fragment.app.DialogFragment;

import com.alrelin.veepnnew.presentation.global.custom_view.dialogs.BaseAppDialog;

public final class DismissDialogCallback
  implements BaseAppDialog.ButtonClickListener
{
  DismissDialogCallback() {}

  @Override
  public void onButtonClick(DialogFragment dialog)
  {
    dialog.a();
  }
}
