package app.ui.base

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import app.error.ApiError
import client.ErrorCodes
import errorcodes.ErrorCodeHolder
import app.loading.LoadingDialog
import app.loading.LoadingState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

/**
 * A base fragment class that provides common functionality and features for fragments in your application,
 * such as navigation, toast messages, loading dialogs, error handling, and coroutine management.
 *
 * @param contentLayoutId The layout resource ID for the fragment's content view.
 */
abstract class BaseFragment(contentLayoutId: Int) : Fragment(contentLayoutId), KoinComponent {

    companion object

    /**
     * The simple class name of this fragment.
     */
    private val logTag = javaClass.simpleName

    /**
     * The [SupervisorJob] used for managing coroutines.
     */
    private val scope = SupervisorJob()

    /**
     * The [CoroutineContext] for coroutine management.
     */
    private val coroutineContext: CoroutineContext = Dispatchers.Main + scope

    /**
     * The toast message displayed to the user.
     */
    private var toast: Toast? = null

    /**
     * The [NavController] used for navigation.
     */
    protected var navController: NavController? = null
        private set

    /**
     * Indicates whether the fragment is in the resumed state.
     */
    private var resumed = false

    /**
     * The [LoadingState] instance of this fragment.
     */
    private var loadingHelper = LoadingState()

    /**
     * The optional loading dialog displayed to the user.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Pauses the fragment's resumed state for 300 ms.
     */
    protected fun suspendResumeBriefly() {
        // Cleared first so isResumedFlag reads false for the next 300 ms; an onResume in that
        // window sets it back early.
        resumed = false
        // The job runs on the main dispatcher as a child of scope, so onDestroy cancels a pending
        // reset.
        GlobalScope.launch(coroutineContext) {
            delay(300)
            setResumed(resumed = true)
        }
    }

    /**
     * Cancels the current toast message.
     */
    protected fun cancelToast() {
        toast?.cancel()
    }

    /**
     * Dismisses the loading dialog.
     */
    protected fun dismissLoadingDialog() {
        // A null dialog makes the comparison false, so nothing is dismissed.
        if (loadingDialog?.isHidden == false) loadingDialog?.dismiss()
    }

    /**
     * Called at the end of [onViewCreated], after [onViewReady] and [launchOnViewLifecycle].
     */
    protected open fun onBeforeViews() {
    }

    /**
     * Cancels the ongoing coroutines and cleans up resources when the fragment is destroyed.
     */
    override fun onDestroy() {
        try {
            // Once the job is cancelled, any later launch on coroutineContext starts already
            // cancelled.
            scope.cancelChildren()
            scope.cancel()
        } finally {
            // Runs in finally so the Fragment's own teardown happens even if cancellation throws.
            super.onDestroy()
        }
    }

    /**
     * Marks the fragment as resumed.
     */
    override fun onResume() {
        super.onResume()
        resumed = true
    }

    /**
     * Marks the fragment as no longer resumed.
     */
    override fun onPause() {
        resumed = false
        super.onPause()
    }

    /**
     * Notifies when the views are ready.
     * Override this function and add the necessary subscription tasks that rely on the views being ready.
     */
    protected open fun onViewReady() {
    }

    /**
     * Callback method called when views are created.
     *
     * @param view The view that is created.
     * @param savedInstanceState The saved instance state of the app.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if this fragment is not inside a NavHostFragment, so subclasses must be hosted by
        // a navigation graph.
        navController = NavHostFragment.findNavController(this)
        // The order is fixed: navController is set before onViewReady, and onBeforeViews always
        // runs last.
        onViewReady()
        launchOnViewLifecycle()
        onBeforeViews()
    }

    /**
     * This method handles errors returned from an API call.
     *
     * @param errors A list of ApiError objects representing the errors returned from the API.
     * @return `false` as soon as an error is not handled, `true` otherwise.
     */
    protected open fun handleErrors(errors: List<ApiError>): Boolean {
        // Loop through each error
        errors.forEach { error ->
            when (error.status) {
                // If the device is offline, call onRetry
                ErrorCodes.codeNoNetwork() -> onRetry()

                // If the error is a network error, show a toast with the error message
                ErrorCodes.codeNoConnection() -> showToast("Network error")

                // Retry the operation.
                ErrorCodes.codeTimeout() -> onRetry()

                // Show error as toast message.
                ErrorCodeHolder.eventStatusCode -> showToast(error.message)

                // Show the toast only while the fragment has a context.
                ErrorCodes.unavailableServers() -> {
                    if (context != null) showToast("UNAVAILABLE_SERVERS error")
                }

                // If the error is not handled, exit the function and return false.
                else -> return false
            }
        }
        // An empty list also returns true. When false is returned, handlers for earlier errors in
        // the list have already run.
        return true
    }

    /**
     * Navigates to the specified destination using the provided destination ID.
     *
     * @param destinationId The ID of the destination to navigate to.
     */
    protected fun navigateToId(destinationId: Int) {
        navController?.navigate(destinationId)
    }

    /**
     * Navigates to a deeplink.
     *
     * @param deeplink The deeplink to navigate to.
     */
    protected fun navigateToDeeplink(deeplink: String) {
        val request = NavDeepLinkRequest.Builder
            .fromUri(Uri.parse(deeplink))
            .build()

        navController?.navigate(request)
    }

    /**
     * Navigates back to the previous screen in the app's navigation hierarchy.
     */
    protected fun navigateBack() {
        // With no controller this returns without falling back to the activity.
        val popped = navController?.popBackStack() ?: return
        if (!popped) {
            // The back stack had nothing to pop, so the activity handles back instead.
            activity?.onBackPressed()
        }
    }

    /**
     * Navigates to a deeplink in the app's graph.
     *
     * @param deeplink The deeplink to navigate to.
     */
    protected fun navigateToDeeplinkInGraph(deeplink: String) {
        // Looked up by name at runtime; getIdentifier returns 0 when no id called main_graph
        // exists.
        val mainGraphId = resources.getIdentifier("main_graph", "id", requireContext().packageName)
        // Clears the stack up to and including the main graph without saving its state, and avoids
        // stacking a duplicate top destination.
        val navOptions = NavOptions.Builder()
            .setPopUpTo(mainGraphId, true, false)
            .setLaunchSingleTop(true)
            .build()

        val request = NavDeepLinkRequest.Builder
            .fromUri(Uri.parse(deeplink))
            .build()
        navController?.navigate(request, navOptions)
    }

    /**
     * Launches two empty child coroutines in the view lifecycle scope.
     */
    protected open fun launchOnViewLifecycle() {
        // Tied to the view lifecycle, so these coroutines are cancelled when the view is
        // destroyed, not when the fragment is.
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
            }

            launch {
            }
        }
    }

    /**
     * Called for offline and retry errors; does nothing here.
     */
    protected fun onRetry() {
    }

    /**
     * Resets the [resumed] flag to indicate whether the fragment is resumed or not.
     *
     * @param resumed The new value for [resumed].
     */
    protected fun setResumed(resumed: Boolean) {
        this.resumed = resumed
    }

    /**
     * Returns whether the fragment is currently in a resumed state.
     *
     * @return `true` if the fragment is resumed, `false` otherwise.
     */
    protected val isResumedFlag: Boolean
        get() = resumed

    /**
     * Shows a toast message with the specified error text, if the fragment has an activity.
     *
     * @param errorText The error text to display in the toast.
     */
    protected fun showToast(errorText: String) {
        // Without an activity nothing is shown and any earlier toast stays visible.
        activity?.let {
            // Only one toast at a time: the previous one is cancelled before being replaced.
            cancelToast()
            toast = Toast.makeText(it, errorText, Toast.LENGTH_SHORT)
            toast?.show()
        }
    }

    /**
     * Shows the loading dialog, dismissing a visible one first.
     */
    protected fun showLoadingDialog() {
        // A visible dialog is dismissed before being shown again.
        loadingDialog?.let { if (!it.isHidden) dismissLoadingDialog() }
        // The same dialog instance is kept and reused under the tag loadingDialog.
        if (loadingDialog == null) loadingDialog = LoadingDialog()
        loadingDialog!!.show(childFragmentManager, "loadingDialog")
    }
}
