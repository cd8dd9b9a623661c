/*
 * Splash screen that picks the app's first destination. On view creation it stores the launching
 * intent's encoded path and asks for external storage read permission if it is not held. Once
 * started, it collects two view model flows: one shows a success or failure toast, the other
 * passes each token to routeFromDeepLink. That routine shows an update dialog when the token
 * equals an update key. Otherwise it opens the main screen if a user exists or the freemium flow
 * reports true, and the intro screen if not.
 */
package com.ralvidor.connect

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.dialogs.BaseDialogFragment
import app.dialogs.DialogFactory
import app.launcher.DownloadLauncher
import app.res.ResourceIds
import app.catalog.BillingManager
import app.ui.base.BaseFragment
import app.update.UpdateKeys
import app.user2.UserGateway
import vpnconfig.VpnConfigGateway
import app.vpn.di.VpnViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class SplashFragment : BaseFragment(R.layout.splash) , EasyPermissions.PermissionCallbacks {

    companion object

    private var deepLinkPath: String? = null
    private val userRepository by inject<UserGateway>()
    private val configRepository by inject<VpnConfigGateway>()
    private val splashViewModel by viewModel<LaunchViewModel>()
    private val navigationViewModel by viewModel<VpnViewModel>()
    private val purchaseManager by inject<BillingManager>()

    private fun navigateToIntro() {
        navigateToDeeplinkInGraph("android-app://intro/")
    }

    private fun navigateToMainScreen() {
        navigateToDeeplinkInGraph("android-app://mainscreen/")
    }

    private fun routeFromDeepLink(path: String) {
        // launchWhenStarted suspends the block until the fragment reaches STARTED. The billing
        // connection is started before any routing decision.
        lifecycleScope.launchWhenStarted {
            purchaseManager.getService().startConnection()
            // Either update key triggers the dialog path, and that path skips navigation entirely.
            if (UpdateKeys.INSTANCE.forceUpdateKey == path || UpdateKeys.INSTANCE.updateKey == path) {
                withContext(Dispatchers.Main) {
                    splashViewModel.trackVpnUpdatePopupShown()
                    // The flag is true only for the regular update key and false for the forced
                    // key.
                    DialogFactory().createOptionalCancelDialog(requireActivity(), UpdateKeys.INSTANCE.updateKey == path, object :
                            BaseDialogFragment.ButtonClickListener {
                        override fun onClick(dialog: DialogFragment) {
                            splashViewModel.trackVpnUpdatePopupUpdateClicked()
                            DownloadLauncher.openStoreOrDownload(requireContext(), true)
                        }
                    }, object : BaseDialogFragment.ButtonClickListener {
                        override fun onClick(dialog: DialogFragment) {
                            splashViewModel.trackVpnUpdatePopupClose()
                            dialog.dismiss()
                            splashViewModel.resetAppUpdate()
                        }
                    }).show(childFragmentManager,"createPlayStoreDialog")
                }
                // Returning here leaves the user on the splash screen. What happens next depends
                // only on which dialog button they press.
                return@launchWhenStarted
            }
            // first() takes just the current value of the user flow; null means there is no user.
            val user = userRepository.user.first()
            if (user != null) {
                navigateToMainScreen()
            } else {
                // The freemium flow is read only when there is no user. True also leads to the
                // main screen.
                val ready = configRepository.freemiumFlow().first()
                if (ready) {
                    navigateToMainScreen()
                } else {
                    navigateToIntro()
                }
            }
        }
    }

    /**
     * EasyPermissions calls this method again once request code 1025 is granted. The code must
     * match the one passed to requestPermissions below.
     */
    @AfterPermissionGranted(1025)
    private fun updateDictionaries() {
        val perm = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        // If the permission is already held, nothing is requested and no callback fires.
        if (!EasyPermissions.hasPermissions(requireContext(), *perm)) {
            EasyPermissions.requestPermissions(
                this,
                getString(ResourceIds.permissionRationale),
                1025,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    override fun launchOnViewLifecycle() {
        super.launchOnViewLifecycle()
        lifecycleScope.launchWhenStarted {
            // The two collectors run in separate child coroutines, because collect suspends
            // indefinitely and a single sequential block would never reach the second flow.
            launch {
                splashViewModel.events.collect { success ->
                    if (success) Toast.makeText(requireContext(), ResourceIds.successMessage, Toast.LENGTH_LONG).show()
                    else Toast.makeText(requireContext(), ResourceIds.failureMessage, Toast.LENGTH_LONG).show()
                }
            }
            launch {
                splashViewModel.navigationFlow.collect { token ->
                    routeFromDeepLink(token)
                }
            }
        }
    }

    /**
     * A grant needs no handling here, since the annotated method is re-invoked instead.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Toast.makeText(requireContext(), ResourceIds.failureMessage, Toast.LENGTH_LONG).show()
        // A denial still routes the user, using an empty token.
        routeFromDeepLink("")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result lets EasyPermissions dispatch the grant or deny callbacks and the
        // annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The block runs only when the intent, its data and its encoded path are all non-null.
        // Otherwise no permission request is made.
        requireActivity().intent?.data?.encodedPath?.apply {
            deepLinkPath = this
            updateDictionaries()
        }
    }
}
