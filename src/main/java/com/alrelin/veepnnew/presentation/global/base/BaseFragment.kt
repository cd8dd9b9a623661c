/*
 * Supplies shared behaviour for the app's screens. It links them to a shared NavigationViewModel,
 * watches that model's loading, error and authorization streams, and turns them into a loading
 * dialog, toasts, message dialogs or a restart into AuthorizationActivity. d() resolves
 * viewModelGlobal and registers the observers, and a(view, ...) stores NavHostFragment.b(this) in
 * navController for the navigation helpers. P() cancels the job behind handleViewClick's
 * coroutine. Each message dialog has its own nullable field, and its show method replaces any
 * earlier instance unless isDialogShowing reports it.
 */
package com.alrelin.veepnnew.presentation.global.base

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Toast

import androidx.core.a.a_2
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.c_2
import androidx.lifecycle.r
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.g

import com.alrelin.veepnnew.ViewModelApplication
import com.alrelin.veepnnew.domain.global.AuthErrorCodes
import com.alrelin.veepnnew.domain.global.ErrorCodes
import com.alrelin.veepnnew.domain.global.models.ErrorModel
import com.alrelin.veepnnew.presentation.NavigationViewModel
import com.alrelin.veepnnew.presentation.authorization.AuthorizationActivity
import com.alrelin.veepnnew.presentation.global.DialogFactory
import com.alrelin.veepnnew.presentation.global.base.view_model.ViewModelProviders
import com.alrelin.veepnnew.presentation.global.custom_view.CustomToast
import com.alrelin.veepnnew.presentation.global.custom_view.dialogs.BaseAppDialog
import com.alrelin.veepnnew.presentation.global.custom_view.dialogs.LoadingDialog
import com.alrelin.veepnnew.presentation.global.custom_view.dialogs.MessageAppDialog
import com.alrelin.veepnnew.presentation.global.custom_view.snackbar.TSnackbar
import com.ralvidor.connect.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

import uk.co.chrisjenx.calligraphy.TypefaceUtils

/**
 * Subclasses inherit the observers registered in d() and call the protected helpers; handleErrors
 * is open so a subclass can handle codes this class rejects.
 */
abstract class BaseFragment : c_2(), KoinComponent {

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name rather than
     * BaseFragment.
     */
    protected val logTag: String = this::class.java.simpleName

    protected val viewModelProviders by inject<ViewModelProviders>()
    private val job = Job()
    /**
     * Coroutines started by handleViewClick run on the main dispatcher under this job, so the
     * cancellation in P() stops a pending 300 ms reset.
     */
    private val coroutineContext = Dispatchers.Main.plus(job)

    private var toast: Toast? = null
    private var customToast: CustomToast? = null
    protected val dialogFactory: DialogFactory = DialogFactory()
    private var errorSnackbar: TSnackbar? = null
    /**
     * Click gate for subclasses: handleViewClick clears it, and both the delayed coroutine and N()
     * set it back to true.
     */
    protected var isActive = true
    /**
     * Created on the first findCachedView call; it may hold null entries for ids that were not
     * found.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private var navController: g? = null

    private var createAccountDialog: MessageAppDialog? = null
    private var forgotPasswordDialog: MessageAppDialog? = null
    private var loadingDialog: LoadingDialog? = null
    private var noConnectionDialog: MessageAppDialog? = null
    private var notPaidSubscriptionDialog: MessageAppDialog? = null
    private var outSlotDialog: MessageAppDialog? = null
    private var unavailableServersDialog: MessageAppDialog? = null
    private var playStoreDialog: MessageAppDialog? = null

    /**
     * Assigned in d() only when v() is non-null, and observeViewModel reads it right after, so
     * that assignment has to run first.
     */
    protected lateinit var viewModelGlobal: NavigationViewModel

    /**
     * Reopens the click gate, so a gate left false by a cancelled handleViewClick coroutine
     * becomes true again here.
     */
    override fun N() {
        super.N()
        isActive = true
    }

    override fun d(savedInstanceState: Bundle?) {
        super.d(savedInstanceState)
        v()?.let {
            viewModelGlobal = viewModelProviders.get(it.application as ViewModelApplication, NavigationViewModel::class.java)
        }
        observeViewModel()
    }

    private fun observeViewModel() {
        // Null values are ignored; true shows and false hides the shared loading dialog.
        viewModelGlobal.loadingState.a(this, r {
            it?.let {
                when (it) {
                    true -> showLoadingDialog()
                    false -> hideLoadingDialog()
                }
            }
        })

        // Only non-null error lists reach handleErrors, and its Boolean result is not used here.
        viewModelGlobal.errors.a(this, r {
            it?.let { errors -> handleErrors(errors) }
        })

        // Any emission, whatever its value, starts the authorization screen.
        viewModelGlobal.authorizationRequired.a(this, r {
            startAuthorization()
        })
    }

    /**
     * The finally block makes super.P() run even if cancelling throws; children are cancelled
     * before the parent job itself.
     */
    override fun P() {
        try {
            job.cancelChildren()
            job.cancel()
        } finally {
            super.P()
        }
    }

    override fun m() {
        super.m()
        // Emptying the cache here makes later findCachedView calls search the view again instead
        // of returning old references.
        clearViewCache()
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * When no activity can take the chooser intent, the stack trace is printed and a long toast
     * shows fallbackErrorMessage; with a null message nothing is shown.
     */
    protected fun startChooserIntent(intent: Intent, title: String?, fallbackErrorMessage: String?) {
        try {
            a(Intent.createChooser(intent, title))
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
            if (fallbackErrorMessage != null) {
                Toast.makeText(
                    v(),
                    fallbackErrorMessage,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    override fun a(view: View, savedInstanceState: Bundle?) {
        super.a(view, savedInstanceState)

        // Until this runs, navController is null and both navigateBack and navigateToDestination
        // do nothing.
        navController = NavHostFragment.b(this)
    }

    /**
     * A null listener is replaced by one that only calls a() on the clicked dialog; the new dialog
     * is shown under the tag NoIntentConnection.
     */
    protected fun showNoConnectionDialog(listener: BaseAppDialog.ButtonClickListener?) {
        if (isDialogShowing(noConnectionDialog)) return
        noConnectionDialog?.a()

        t()?.let {
            noConnectionDialog =
                dialogFactory.createNoConnectionDialog(
                    it,
                    listener ?: createDismissListener()
                )
            noConnectionDialog?.a(
                A(),
                "NoIntentConnection"
            )
        }
    }

    /**
     * Any earlier snackbar is dismissed first, so only one error snackbar is tracked; nothing
     * happens when v() is null.
     */
    protected fun showErrorSnackbar(errorText: String, view: View) {
        v()?.let {
            dismissErrorSnackbar()
            errorSnackbar = TSnackbar.make(
                view,
                errorText,
                -1
            )
            errorSnackbar!!.view.minimumHeight =
                y().getDimension(R.dimen.height_top_error_snackbar).toInt()
            errorSnackbar!!.view.setBackgroundColor(
                a_2.c(u(), R.color.toast_error_bg)
            )
            errorSnackbar!!.show()
        }
    }

    /**
     * The defaults give a standard-mode toast at the top; handleErrors passes isAlternate true for
     * repeated-trial and unknown errors. The previous custom toast is hidden before the new one
     * replaces it.
     */
    protected fun showErrorToast(
            errorText: String,
            isAlternate: Boolean = false,
            gravity: Int = Gravity.TOP
    ) {
        v()?.let { context ->
            hideCustomToast()
            customToast =
                CustomToast.Builder(context)
                    .setText(errorText)
                    .setBackgroundColor(
                        a_2.c(
                            context,
                            R.color.toast_error_bg
                        )
                    )
                    .setTextColor(
                        a_2.c(
                            context,
                            android.R.color.white
                        )
                    )
                    .setMode(if (isAlternate) CustomToast.ALTERNATE_MODE else CustomToast.DEFAULT_MODE)
                    .setGravity(gravity)
                    .setTypeface(
                        TypefaceUtils.load(
                            context.assets,
                            a(R.string.font_regular)
                        )
                    )
                    .build()
            customToast!!.show()
        }
    }

    // Returns false as soon as an error code is met that this base class does not handle
    protected open fun handleErrors(errors: List<ErrorModel>): Boolean {
        // Codes are handled in list order, so errors before the first unhandled code still take
        // effect. For example, [NETWORK_ERROR, X, UNKNOWN_ERROR] with X unhandled shows the
        // no-connection dialog, returns false and never shows the unknown-error toast.
        errors.forEach {
            when (it.code) {
                AuthErrorCodes.AUTHORIZATION_FAIL -> {
                    Log.d(logTag, "Authorization_fail")
                    resetAuthorization()
                }
                ErrorCodes.NETWORK_ERROR -> {
                    Log.d(logTag, "Network error")
                    // DismissListenerOnClick makes the dialog's button only call a() on that
                    // dialog.
                    showNoConnectionDialog(DismissListenerOnClick())
                }
                ErrorCodes.REPEATED_TRIAL -> {
                    Log.d(logTag, "Repeated trial")
                    showErrorToast(it.message, true)
                }
                // The auth-specific and the general AUTHORIZATION_FAIL codes both lead to the same
                // reset in viewModelGlobal.
                ErrorCodes.AUTHORIZATION_FAIL -> {
                    Log.d(logTag, "Authorization_fail")
                    resetAuthorization()
                }
                ErrorCodes.UNKNOWN_ERROR -> {
                    Log.d(logTag, "UNKNOWN error")
                    showErrorToast(it.message, true)
                }
                ErrorCodes.UNAVAILABLE_SERVERS -> {
                    Log.d(logTag, "UNAVAILABLE_SERVERS error")
                    // Unlike the other dialogs, this one has no isDialogShowing check: any earlier
                    // instance gets a() and a new one is shown. Its button asks viewModelGlobal to
                    // reload servers before calling a() on itself.
                    t()?.let {
                        unavailableServersDialog?.a()
                        unavailableServersDialog =
                            dialogFactory.createUnavailableServersDialog(
                                it,
                                object :
                                    BaseAppDialog.ButtonClickListener {
                                    override fun onButtonClick(dialog: DialogFragment) {
                                        viewModelGlobal.reloadServers()
                                        dialog.a()
                                    }
                                })
                        unavailableServersDialog?.a(
                            A(),
                            "NoAvailableServers"
                        )
                    }
                }
                else -> return false
            }
        }

        return true
    }

    /**
     * Returns without touching the dialog when its J() is true; before any dialog has been created
     * nothing happens.
     */
    protected fun hideLoadingDialog() {
        loadingDialog?.let {
            if (it.J()) return

            loadingDialog?.dismissSafely()
        }
    }

    protected fun cancelToast() {
        toast?.cancel()
    }

    protected fun hideCustomToast() {
        customToast?.hide()
    }

    protected fun dismissErrorSnackbar() {
        errorSnackbar?.dismiss()
    }

    // Blocks further clicks for 300 ms
    protected fun handleViewClick() {
        isActive = false
        // Called at t=0 and again at t=100 ms, this starts two coroutines. The first sets isActive
        // back to true at about 300 ms, before the second finishes at 400 ms.
        GlobalScope.launch(coroutineContext) {
            delay(300)
            isActive = true
        }
    }

    /**
     * Nothing happens if navController is null; otherwise v()'s onBackPressed runs only when
     * navController's d() returns false.
     */
    protected fun navigateBack() {
        navController?.let {
            if (it.d()) return
            v()?.onBackPressed()
        }
    }

    protected fun resetAuthorization() {
        viewModelGlobal.resetAuthorization()
    }

    /**
     * One LoadingDialog instance is reused across calls and created only on the first; it is shown
     * with the tag loadingDialog.
     */
    protected fun showLoadingDialog() {
        loadingDialog?.let {
            if (!it.J()) hideLoadingDialog()
        }
        if (loadingDialog == null) loadingDialog = LoadingDialog()

        loadingDialog!!.a(B(), "loadingDialog")
    }

    /**
     * Return if the stored dialog is showing; otherwise call a() on the old instance, build a new
     * one from dialogFactory with the caller's listener and show it under a fixed tag. The other
     * message dialogs follow the same steps.
     */
    protected fun showPlayStoreDialog(onOkClickListener: BaseAppDialog.ButtonClickListener) {
        if (isDialogShowing(playStoreDialog)) return
        playStoreDialog?.a()

        t()?.let {
            playStoreDialog = dialogFactory.createPlayStoreDialog(it, onOkClickListener)
            playStoreDialog?.a(A(), "PlayStoreDialog")
        }
    }

    protected fun showOutSlotDialog(onOkClickListener: BaseAppDialog.ButtonClickListener) {
        if (isDialogShowing(outSlotDialog)) return
        outSlotDialog?.a()

        t()?.let {
            outSlotDialog = dialogFactory.createOutSlotDialog(it, onOkClickListener)
            outSlotDialog?.a(A(), "OutSlotDialog")
        }
    }

    /**
     * The previous plain toast is cancelled before a short one is stored and shown, so only the
     * latest stays referenced in toast.
     */
    protected fun showMessageToast(message: String) {
        Log.d("showMessageToast", "showMessageToast")
        v()?.let { context ->
            cancelToast()
            toast = Toast.makeText(
                context,
                message,
                Toast.LENGTH_SHORT
            )
            toast?.show()
        }
    }

    protected fun showForgotPasswordDialog(onOkClickListener: BaseAppDialog.ButtonClickListener) {
        if (isDialogShowing(forgotPasswordDialog)) return
        forgotPasswordDialog?.a()

        t()?.let {
            forgotPasswordDialog = dialogFactory.createForgotPasswordDialog(it, onOkClickListener)
            forgotPasswordDialog?.a(
                A(),
                "ForgotPasswordDialog"
            )
        }
    }

    /**
     * A lookup that finds nothing is stored as null, and because null counts as a miss the next
     * call searches again; when L() is null the method returns null without caching.
     */
    open fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var cachedView = viewCache!![viewId]
        if (cachedView == null) {
            val view = L() ?: return null
            cachedView = view.findViewById(viewId)
            viewCache!![viewId] = cachedView
        }

        return cachedView
    }

    protected fun showNotPaidSubscriptionDialog(onOkClickListener: BaseAppDialog.ButtonClickListener) {
        if (isDialogShowing(notPaidSubscriptionDialog)) return
        notPaidSubscriptionDialog?.a()

        t()?.let {
            notPaidSubscriptionDialog =
                dialogFactory.createNotPaidSubscriptionDialog(it, onOkClickListener)
            notPaidSubscriptionDialog?.a(
                A(),
                "NotPaidSubscriptionDialog"
            )
        }
    }

    /**
     * Does nothing until a(view, ...) has set navController.
     */
    protected fun navigateToDestination(destinationId: Int) {
        navController?.c(destinationId)
    }

    protected fun showCreateAccountDialog(onOkClickListener: BaseAppDialog.ButtonClickListener) {
        if (isDialogShowing(createAccountDialog)) return
        createAccountDialog?.a()

        t()?.let {
            createAccountDialog = dialogFactory.createAccountCreationDialog(it, onOkClickListener)
            createAccountDialog?.a(
                A(),
                "createAccountDialog"
            )
        }
    }

    /**
     * False for a null dialog; otherwise the result of the dialog's I().
     */
    private fun isDialogShowing(dialog: DialogFragment?): Boolean {
        return dialog != null && dialog.I()
    }

    private fun createDismissListener(): BaseAppDialog.ButtonClickListener {
        return object :
            BaseAppDialog.ButtonClickListener {
            override fun onButtonClick(dialog: DialogFragment) {
                dialog.a()
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK clears the current task so
     * AuthorizationActivity starts as its root; nothing happens when t() is null.
     */
    private fun startAuthorization() {
        t()?.let {
            val i = Intent(it, AuthorizationActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            a(i)
        }
    }

    /**
     * Same behaviour as createDismissListener, but as a named class; handleErrors uses it for the
     * network-error dialog.
     */
    private class DismissListenerOnClick : BaseAppDialog.ButtonClickListener {
        override fun onButtonClick(dialog: DialogFragment) {
            dialog.a()
        }
    }
}
