/*
 * Builds the app's dialogs from string resources. Each method reads a title, a message and button
 * labels from the given Context. It passes them with the caller's ButtonClickListener instances to
 * a MessageDialog or ThreeButtonDialog builder and returns the built dialog without showing it.
 * The factory holds no state, so methods can be called in any order and each call builds a new
 * dialog from fresh resource lookups.
 */
package app.dialogs

import android.content.Context
import app.dialogs.BaseDialogFragment.ButtonClickListener
import com.ralvidor.connect.R

class DialogFactory {
    
    /**
     * Single-button shape, also used by the warning, confirm, error, notice, alert and info-notice
     * methods: only a positive button is set, wired to onOkClickListener, and setCancelable is not
     * called, so the builder's own default applies.
     */
    fun createInfoDialog(context: Context, onOkClickListener: ButtonClickListener): MessageDialog {
        val title = context.getString(R.string.info_dialog_title)
        val message = context.getString(R.string.info_dialog_template)
        val buttonText = context.getString(R.string.info_dialog_button_ok)
        return MessageDialog.Builder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(buttonText, onOkClickListener)
            .build()
    }
    
    fun createWarningDialog(context: Context, onOkClickListener: ButtonClickListener): MessageDialog {
        val title = context.getString(R.string.warning_dialog_title)
        val message = context.getString(R.string.warning_dialog_template)
        val buttonText = context.getString(R.string.warning_dialog_button_ok)
        return MessageDialog.Builder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(buttonText, onOkClickListener)
            .build()
    }
    
    /**
     * Unlike the other single-button dialogs, the label comes from the shared button_confirm
     * resource rather than a dialog-specific one.
     */
    fun createConfirmDialog(context: Context, onOkClickListener: ButtonClickListener): MessageDialog {
        val title = context.getString(R.string.confirm_dialog_title)
        val message = context.getString(R.string.confirm_dialog_template)
        val buttonText = context.getString(R.string.button_confirm)
        return MessageDialog.Builder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(buttonText, onOkClickListener)
            .build()
    }
    
    fun createErrorDialog(context: Context, onOkClickListener: ButtonClickListener): MessageDialog {
        val title = context.getString(R.string.error_dialog_title)
        val message = context.getString(R.string.error_dialog_template)
        val buttonText = context.getString(R.string.error_dialog_button_ok)
        return MessageDialog.Builder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(buttonText, onOkClickListener)
            .build()
    }
    
    /**
     * The only MessageDialog here whose cancelability the caller chooses; the flag controls both
     * the builder's cancelable setting and whether a second button exists.
     */
    fun createOptionalCancelDialog(
        context: Context, 
        cancelable: Boolean, 
        onOkClickListener: ButtonClickListener, 
        onCancelClickListener: ButtonClickListener
    ): MessageDialog {
        val title = context.getString(R.string.permission_denied_title)
        // The message template is formatted with the app_name string as its argument, so the
        // template must contain a format placeholder for it to appear.
        val message = context.getString(R.string.permission_denied_template, context.getString(R.string.app_name))
        val buttonText = context.getString(R.string.button_try_again)
        // The builder is kept in a local variable rather than built inline so the negative button
        // can be added conditionally before build() is called.
        val builder = MessageDialog.Builder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(buttonText, onOkClickListener)
            .setCancelable(cancelable)
        
        // With cancelable true the dialog gets two buttons, try again and cancel; with false it
        // gets only try again, and onCancelClickListener is accepted but never attached.
        if (cancelable) {
            val cancelText = context.getString(R.string.button_cancel)
            builder.setNegativeButton(cancelText, onCancelClickListener)
        }
        
        return builder.build()
    }
    
    /**
     * Always two buttons, unlike createOptionalCancelDialog; the cancel label reuses the shared
     * button_cancel resource.
     */
    fun createDualChoiceDialog(
        context: Context, 
        onOkClickListener: ButtonClickListener, 
        onCancelClickListener: ButtonClickListener
    ): MessageDialog {
        val title = context.getString(R.string.dual_choice_dialog_title)
        val message = context.getString(R.string.dual_choice_dialog_template)
        val buttonText = context.getString(R.string.dual_choice_dialog_ok_button)
        val cancelText = context.getString(R.string.button_cancel)
        return MessageDialog.Builder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(buttonText, onOkClickListener)
            .setNegativeButton(cancelText, onCancelClickListener)
            .build()
    }
    
    fun createNoticeDialog(context: Context, onOkClickListener: ButtonClickListener): MessageDialog {
        val title = context.getString(R.string.dialog_notice_title)
        val message = context.getString(R.string.dialog_notice_template)
        val buttonText = context.getString(R.string.dialog_notice_button_ok)
        return MessageDialog.Builder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(buttonText, onOkClickListener)
            .build()
    }
    
    fun createAlertDialog(context: Context, onOkClickListener: ButtonClickListener): MessageDialog {
        val title = context.getString(R.string.alert_dialog_title)
        val message = context.getString(R.string.alert_dialog_template)
        val buttonText = context.getString(R.string.alert_dialog_button_ok)
        return MessageDialog.Builder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(buttonText, onOkClickListener)
            .build()
    }
    
    fun createInfoNoticeDialog(context: Context, onOkClickListener: ButtonClickListener): MessageDialog {
        val title = context.getString(R.string.dialog_info_notice_title)
        val message = context.getString(R.string.dialog_info_notice_template)
        val buttonText = context.getString(R.string.dialog_info_notice_button_ok)
        return MessageDialog.Builder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(buttonText, onOkClickListener)
            .build()
    }
    
    /**
     * The only method returning a ThreeButtonDialog; each of the three listeners is bound to one
     * button.
     */
    fun createDeviceLimitDialog(
        context: Context,
        buyMoreSlotsListener: ButtonClickListener,
        manageDevicesListener: ButtonClickListener,
        logOutOtherDevicesListener: ButtonClickListener
    ): ThreeButtonDialog {
        val title = context.getString(R.string.device_limit_dialog_title)
        val message = context.getString(R.string.device_limit_dialog_message)
        val firstText = context.getString(R.string.device_limit_dialog_first_button)
        val secondText = context.getString(R.string.device_limit_dialog_second_button)
        val thirdText = context.getString(R.string.device_limit_dialog_third_button)
        // The listeners are not attached in parameter order: the second button gets
        // logOutOtherDevicesListener and the third gets manageDevicesListener. Any change to the
        // second or third label resources must keep them matched to these listeners.
        return ThreeButtonDialog.Builder()
            .setTitle(title)
            .setMessage(message)
            .setFirstButton(firstText, buyMoreSlotsListener)
            .setSecondButton(secondText, logOutOtherDevicesListener)
            .setThirdButton(thirdText, manageDevicesListener)
            .build()
    }
}
