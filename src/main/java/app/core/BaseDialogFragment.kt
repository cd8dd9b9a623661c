/*
 * Base for fragments that show the app's dialogs. Each show method asks one shared DialogFactory
 * for a dialog and shows it on parentFragmentManager under a string tag. onAttach records a
 * HostNavigator, which subclasses read through getNavigator(). Most show methods quietly do
 * nothing when context is null, but the two renew-access methods and the no-paid-subscription
 * method use requireContext() and throw if the fragment is not attached.
 */
package app.core

import android.content.Context
import android.os.Bundle
import app.dialogs.BaseDialogFragment as AppDialog
import app.dialogs.DialogFactory
import app.ui.base.BaseFragment

abstract class BaseDialogFragment(resId: Int) : BaseFragment(resId) {
    /**
     * Null until onAttach finds a HostNavigator; nothing in this class clears it, so it keeps the
     * last one found.
     */
    private var host: HostNavigator? = null
    val extras = Bundle()

    private val dialogFactory = DialogFactory()

    protected fun getNavigator(): HostNavigator? {
        return host
    }

    protected fun showNotAvailableSsProtocolDialog(onOkClickListener: AppDialog.ButtonClickListener) {
        context?.let { ctx ->
            dialogFactory.createInfoDialog(ctx, onOkClickListener)
                .show(parentFragmentManager, "createNotAvailableWhenSelectSSProtocolDialog")
        }
    }

    protected fun showSelectSsProtocolDialog(onOkClickListener: AppDialog.ButtonClickListener) {
        context?.let { ctx ->
            dialogFactory.createWarningDialog(ctx, onOkClickListener)
                .show(parentFragmentManager, "createSelectSSProtocol")
        }
    }

    protected fun showNoPaidSubscriptionDialog(onOkClickListener: AppDialog.ButtonClickListener) {
        dialogFactory.createConfirmDialog(requireContext(), onOkClickListener)
            .show(parentFragmentManager, "showNoPaidSubscriptionDialog")
    }

    protected fun showNotAvailableDialog(onOkClickListener: AppDialog.ButtonClickListener) {
        context?.let { ctx ->
            dialogFactory.createErrorDialog(ctx, onOkClickListener)
                .show(parentFragmentManager, "createNotAvailableWhenSelectSSProtocolDialog")
        }
    }

    /**
     * The factory receives manageDevicesListener before logOutDevicesListener, the reverse of this
     * method's parameter order, so keep that mapping when editing.
     */
    protected fun showDeviceLimitDialog(
        buyMoreSlotsListener: AppDialog.ButtonClickListener,
        logOutDevicesListener: AppDialog.ButtonClickListener,
        manageDevicesListener: AppDialog.ButtonClickListener
    ) {
        context?.let { ctx ->
            dialogFactory.createDeviceLimitDialog(
                ctx,
                buyMoreSlotsListener,
                manageDevicesListener,
                logOutDevicesListener,
            )
                .show(parentFragmentManager, "createSelectSSProtocol")
        }
    }

    protected fun showRenewAccessDialog(onOkClickListener: AppDialog.ButtonClickListener) {
        dialogFactory.createNoticeDialog(requireContext(), onOkClickListener)
            .show(parentFragmentManager, "showRenewAccessDialog")
    }

    protected fun showRenewAccessPromptDialog(onOkClickListener: AppDialog.ButtonClickListener) {
        // Shows under the same tag as showRenewAccessDialog, so a fragment-manager lookup by tag
        // cannot tell the two apart.
        dialogFactory.createAlertDialog(requireContext(), onOkClickListener)
            .show(parentFragmentManager, "showRenewAccessDialog")
    }

    protected fun showSelectSsProtocolOptionsDialog(
        onOkClickListener: AppDialog.ButtonClickListener
    ) {
        context?.let { ctx ->
            dialogFactory.createInfoNoticeDialog(ctx, onOkClickListener)
                .show(parentFragmentManager, "createSelectSSProtocol")
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The attaching Activity wins over the parent fragment; if neither implements
        // HostNavigator, host keeps its earlier value.
        when {
            context is HostNavigator -> host = context
            parentFragment is HostNavigator -> host = parentFragment as HostNavigator
        }
    }
}
