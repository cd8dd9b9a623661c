/*
 * Drives the main VPN screen: it builds its view from a MainView binding through Anko, attaches
 * click handlers, and collects flows from four Koin-provided view models while the view is at
 * least STARTED. The latest subscription state is stored in currentState, and that one field
 * drives the banner, the drawer lock and the gate functions that click handlers call before they
 * navigate by deeplink or start the VPN. Starting the VPN first asks VpnService whether consent is
 * needed; if it is, the system dialog's answer comes back through onActivityResult, which finishes
 * the start. onCreateView must run before anything touches binding's views, because the handlers
 * and the collectors all go through it.
 */
package com.main.presentation

import analytics.AnalyticsEvent
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.ui.base.BaseFragment
import com.constant.NavigationType
import app.device.info.DeviceUtilsProvider
import app.dialogs.ActionDialogFragment
import app.dialogs.RateUsDialog
import features.FeatureFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mainscreen.MainView
import app.banner.MainViewModel
import network.NetworkMonitor
import org.jetbrains.anko.AnkoContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import pub.devrel.easypermissions.EasyPermissions
import com.ralvidor.connect.R
import app.services.ServiceLocator
import state.ConnectionState
import subscription3.SubscriptionsViewModel
import unnamed.VpnConnectionState
import app.updater.presentation.UpdaterViewModel
import app.user2.UserGateway
import vpn.viewmodel.VpnViewModel

class MainFragment : BaseFragment() {

    /**
     * Koin resolves each injected field lazily, on first access. The field names do not match
     * their types, so go by the type: analytics is a ServiceLocator, used here only for sendLog
     * calls through its composeComponent.
     */
    private val analytics: ServiceLocator by inject()
    /**
     * A NetworkMonitor of which only isOnline is called; it gates the web-view, bug-report, help
     * and connect actions before any navigation.
     */
    private val userSession: NetworkMonitor by inject()
    /**
     * Supplies the device string for the feedback email body.
     */
    private val userInfo: DeviceUtilsProvider by inject()
    /**
     * Only the first emission of observeUser is read, and only when building feedback text.
     */
    private val userFlow: UserGateway by inject()

    /**
     * One MainView instance lives as long as the fragment, and each onCreateView fills it again
     * through create(root). Its views therefore exist only after onCreateView, and every listener
     * and collector depends on that.
     */
    private val binding = MainView()
    /**
     * Scoped to this fragment, while the three below are scoped to the host activity, so other
     * screens in the same activity share their state.
     */
    private val vpnViewModel: MainViewModel by viewModel()
    private val subscriptionViewModel: SubscriptionsViewModel by sharedViewModel()
    private val connectionViewModel: VpnViewModel by sharedViewModel()
    private val accountViewModel: UpdaterViewModel by activityViewModel()

    /**
     * Starts one coroutine per flow inside repeatOnLifecycle(STARTED). All of them are cancelled
     * when the view drops below STARTED and launched again on the next start, so UI updates never
     * reach a stopped view.
     */
    override fun observeViewModel() {
        super.observeViewModel()

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {

                launch {
                    subscriptionViewModel.subscriptionStateFlow
                        .collect { newState ->
                            currentState = newState
                            updateBanner()
                            updateDrawerLockMode()
                            binding.setPermissions(newState)
                        }
                }

                launch {
                    vpnViewModel.selectedLocationState
                        .collect { location ->
                            if (location == null) {
                                binding.setSelectedLocationText(getString(R.string.server_select))
                                binding.setLocation(null)
                            } else {
                                // Example: name "Berlin" with viaName "Vienna" gives "Berlin (via
                                // Vienna)"; with an empty viaName only "Berlin" is shown.
                                val locationName = if (location.viaName.isEmpty()) {
                                    location.name
                                } else {
                                    "${location.name} (via ${location.viaName})"
                                }
                                binding.setSelectedLocationText(locationName)
                                binding.setLocation(location)
                            }
                        }
                }

                launch {
                    subscriptionViewModel.processingStateFlow
                        .collect { isProcessing ->
                            binding.setProcessing(isProcessing)
                        }
                }

                launch {
                    accountViewModel.updateAvailableFlow
                        .collect { updateAvailable ->
                            if (updateAvailable) {
                                if (isPlayStoreInstalled()) {
                                    showSignInDialog()
                                } else {
                                    showRateDialog()
                                }
                            }
                        }
                }

                launch {
                    // rateUsEvent and feedbackEvent only trigger dialogs; their emitted values are
                    // not read.
                    vpnViewModel.rateUsEvent.collect {
                        showRateUsDialog()
                    }
                }

                launch {
                    vpnViewModel.feedbackEvent.collect {
                        showFeedbackDialog()
                    }
                }
            }
        }
    }


    /**
     * Holds LoadedUiState until the subscription flow first emits. Only the collector in
     * observeViewModel writes it, and all gate and banner logic reads it.
     */
    private var currentState: ConnectionState =
        ConnectionState.LoadedUiState()

    /**
     * Gate for opening the location list. It passes for Loaded, GetMore, BuyMore, OutOfSlots and
     * Idle, and blocks Connecting, Unlimited, Expired, Unavailable and SignInRequired.
     * SignInRequired also shows the get-more dialog and Expired shows the buy-more dialog. The
     * three passing banner states send a show_* analytics log as a side effect, so each call can
     * log again.
     */
    private fun checkValidStateAndProcessIt(): Boolean {
        Log.d("test_error", "checkValidStateAndProcessIt")
        val proceed = when (currentState) {
            is ConnectionState.LoadedUiState -> true

            is ConnectionState.GetMoreState -> {
                analytics.composeComponent.sendLog(
                    "show_get_more_button_banner",
                    AnalyticsEvent.values()
                )
                true
            }

            is ConnectionState.ConnectingState -> {
                // Returns from the function directly instead of assigning proceed; the result is
                // the same false.
                return false
            }

            is ConnectionState.BuyMoreState -> {
                analytics.composeComponent.sendLog(
                    "show_buy_more_button_banner",
                    AnalyticsEvent.values()
                )
                true
            }

            is ConnectionState.SignInRequiredState -> {
                showGetMoreDialog()
                false
            }

            is ConnectionState.OutOfSlotsState -> {
                analytics.composeComponent.sendLog(
                    "show_out_of_slots_button_banner",
                    AnalyticsEvent.values()
                )
                true
            }

            is ConnectionState.UnlimitedState -> {
                false
            }

            is ConnectionState.ExpiredState -> {
                showBuyMoreDialog()
                false
            }

            is ConnectionState.UnavailableState -> {

                false
            }

            is ConnectionState.IdleState -> {

                true
            }
        }
        return proceed
    }


    
    
    /**
     * Gate for My Account and Help. Only SignInRequired, which also shows the get-more dialog, and
     * Unavailable block. Every other state passes, Connecting, Unlimited and Expired included,
     * unlike the location gate.
     */
    private fun checkValidStateForMenu(): Boolean {
        Log.d("test_error", "checkValidStateForMenuShowing")

        return when (currentState) {
            is ConnectionState.LoadedUiState -> {
                true
            }

            is ConnectionState.GetMoreState -> {
                analytics.composeComponent.sendLog(
                    "show_get_more_button_banner",
                    AnalyticsEvent.values()
                )
                true
            }

            is ConnectionState.ConnectingState -> true

            is ConnectionState.BuyMoreState -> {
                analytics.composeComponent.sendLog(
                    "show_buy_more_button_banner",
                    AnalyticsEvent.values()
                )
                true
            }

            is ConnectionState.SignInRequiredState -> {
                showGetMoreDialog()
                false
            }

            is ConnectionState.OutOfSlotsState -> {
                analytics.composeComponent.sendLog(
                    "show_out_of_slots_button_banner",
                    AnalyticsEvent.values()
                )
                true
            }

            is ConnectionState.UnlimitedState -> {
                true
            }

            is ConnectionState.ExpiredState -> {
                true
            }

            is ConnectionState.UnavailableState -> {
                false
            }

            is ConnectionState.IdleState -> {
                true
            }
        }
    }

    // Like checkValidStateForMenu, but never shows a dialog; only the unavailable state blocks the drawer.
    private fun checkValidStateForDrawer(): Boolean {
        Log.d("test_error", "checkValidStateForMenuShowing")

        return when (currentState) {
            is ConnectionState.LoadedUiState -> {
                true
            }

            is ConnectionState.GetMoreState -> {
                analytics.composeComponent.sendLog(
                    "show_get_more_button_banner",
                    AnalyticsEvent.values()
                )
                true
            }

            is ConnectionState.ConnectingState -> true

            is ConnectionState.BuyMoreState -> {
                analytics.composeComponent.sendLog(
                    "show_buy_more_button_banner",
                    AnalyticsEvent.values()
                )
                true
            }

            is ConnectionState.SignInRequiredState -> {
                true
            }

            is ConnectionState.OutOfSlotsState -> {
                analytics.composeComponent.sendLog(
                    "show_out_of_slots_button_banner",
                    AnalyticsEvent.values()
                )
                true
            }

            is ConnectionState.UnlimitedState -> {
                true
            }

            is ConnectionState.ExpiredState -> {
                true
            }

            is ConnectionState.UnavailableState -> {
                false
            }

            is ConnectionState.IdleState -> {
                true
            }
        }
    }


    
    
    
    /**
     * Gate for connecting, the strictest of the four: only Loaded and GetMore return true.
     * Refusals differ by state. BuyMore and Expired show the buy-more dialog, OutOfSlots shows the
     * out-of-slots dialog, SignInRequired shows the get-more dialog and Idle shows the
     * subscription dialog. Connecting, Unlimited and Unavailable refuse silently.
     */
    private fun checkValidStateForVpn(): Boolean {
        Log.d("test_error", "checkValidStateForVpnConnecting")

        return when (currentState) {
            is ConnectionState.LoadedUiState -> {
                true
            }

            is ConnectionState.GetMoreState -> {
                analytics.composeComponent.sendLog(
                    "show_get_more_button_banner",
                    AnalyticsEvent.values()
                )
                true
            }

            is ConnectionState.ConnectingState -> false

            is ConnectionState.BuyMoreState -> {
                analytics.composeComponent.sendLog(
                    "show_buy_more_button_banner",
                    AnalyticsEvent.values()
                )
                showBuyMoreDialog()
                false
            }

            is ConnectionState.SignInRequiredState -> {
                showGetMoreDialog()
                false
            }

            is ConnectionState.OutOfSlotsState -> {
                analytics.composeComponent.sendLog(
                    "show_out_of_slots_button_banner",
                    AnalyticsEvent.values()
                )
                showOutOfSlotsDialog()
                false
            }

            is ConnectionState.UnlimitedState -> {
                false
            }

            is ConnectionState.ExpiredState -> {
                showBuyMoreDialog()
                false
            }

            is ConnectionState.UnavailableState -> {

                false
            }

            is ConnectionState.IdleState -> {
                showSubscriptionDialog()
                false
            }
        }

    }

    /**
     * A suspend function because it waits for the first user emission. The template gets header,
     * device info, Build.VERSION.RELEASE and the user id, and the id falls back to 0 when that
     * emission is null.
     */
    @SuppressLint("StringFormatMatches")
    private suspend fun getFeedbackText(): String {
        val userData = userFlow.observeUser().first()
        val feedbackHeader = getString(R.string.feedback_header)
        val device = userInfo.getDeviceInfo()
        val androidVersion = Build.VERSION.RELEASE
        val email = userData?.id ?: 0
        return getString(
            R.string.feedback_template,
            feedbackHeader,
            device,
            androidVersion,
            email
        )
    }

    /**
     * The message/rfc822 type limits the chooser to apps that handle email. The recipient goes in
     * as a one-element array, as EXTRA_EMAIL expects, and the subject template is filled with the
     * app name.
     */
    private suspend fun createFeedbackIntent(): Intent {
        val email = getString(R.string.support_email)
        val subject = getString(
            R.string.email_subject,
            getString(
                R.string.app_name
            )
        )
        val feedbackText =
            getFeedbackText()
        return Intent(Intent.ACTION_SEND).apply {
            type = "message/rfc822"
            putExtra(
                Intent.EXTRA_EMAIL, arrayOf(email)
            )
            putExtra(
                Intent.EXTRA_SUBJECT, subject
            )
            putExtra(
                Intent.EXTRA_TEXT, feedbackText
            )
        }
    }


    /**
     * Compares the installer package name with the Play Store package. A null installer or any
     * thrown error yields false, so callers fall back to the non-store path.
     */
    private fun isPlayStoreInstalled(): Boolean {
        val activity = requireActivity()
        return try {
            val installer = activity.packageManager.getInstallerPackageName(activity.packageName)
            "com.android.vending" == installer
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * VpnService.prepare returns null once the user has already granted VPN consent; otherwise it
     * returns the consent Intent.
     */
    private fun hasVpnPermission() = VpnService.prepare(context) == null

    /**
     * Puts the view in the connecting state before wiring. The help listener is attached only if
     * the cheekyMonkey flag is enabled when the view is created, so turning the flag on later has
     * no effect until the view is recreated.
     */
    private fun setupClickListeners() {
        binding.setState(MainView.stateConnecting)

        binding.subscriptionBannerComponent.mainButton.setOnClickListener {
            onMainButtonClick()
        }
        if (FeatureFlags.isEnabled("cheekyMonkey")) {
            binding.subscriptionBannerComponent.helpButton.setOnClickListener {
                onHelpClick()
            }
        }

        binding.menuButton.setOnClickListener {
            onMenuClick()
        }

        binding.settingsButton.setOnClickListener {
            onSettingsClick()
        }

        binding.currentLocationContainer.setOnClickListener {
            onLocationsClick()
        }

        binding.vpnButton.setOnClickListener {
            onConnectButtonClick()
        }

        binding.interruptConnectionButton.setOnClickListener {
            onConnectFailClick()
        }

        binding.navigationComponent.signInButton.setOnClickListener {
            onSignInClick()
        }



        binding.navigationComponent.myAccountButton.setOnClickListener {
            onMyAccountClick()
        }

        binding.navigationComponent.subscriptionButton.setOnClickListener {
            onSubscriptionClick()
        }

        binding.navigationComponent.statusButton.setOnClickListener {
            onStatusClick()
        }

        binding.navigationComponent.webViewButton.setOnClickListener {
            onWebViewClick()
        }



        binding.navigationComponent.bugReportButton.setOnClickListener {
            onBugReportClick()
        }
        binding.checkIpText.setOnClickListener {
            onRefreshClick()
        }
    }

    override fun onCreateView(

        inflater: LayoutInflater,

        container: ViewGroup?,

        savedInstanceState: Bundle?

    ): View? {

        // A fragment with no context returns no view, and the binding is left unfilled.
        if (context == null) return null
        // The same context is passed both as the Anko context and as its owner.
        val root = AnkoContext.create(requireContext(), requireContext())

        binding.create(root)
        setupClickListeners()

        return binding.rootView
    }

    override fun onPause() {
        super.onPause()
        // Saves the selected location whenever the screen pauses. The drawer is closed without
        // animation so that the screen comes back with it shut.
        vpnViewModel.updateSelectedLocation()
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START, false)
        }

    }

    override fun onResume() {
        super.onResume()
        // Refreshes purchases and protocol info on every resume. Banner visibility is recomputed
        // from currentState as it stands and is corrected again when the subscription flow emits.
        subscriptionViewModel.refreshPurchases()
        connectionViewModel.updateProtocolInfo()
        updateBannerVisibility()

    }

    /**
     * Logs a click_* event for the three banner states and opens the support web view in Loaded.
     * It then always passes the flow's current value, not currentState, to
     * onSubscriptionStateChanged.
     */
    private fun onMainButtonClick() {

        if (!isClickEnabled()) return
        handleViewClick()
        when (currentState) {
            is ConnectionState.BuyMoreState -> {

                analytics.composeComponent.sendLog(
                    "click_buy_more_button_banner",
                    AnalyticsEvent.values()
                )
            }

            is ConnectionState.GetMoreState -> {

                analytics.composeComponent.sendLog(
                    "click_get_more_button_banner",
                    AnalyticsEvent.values()
                )
            }

            is ConnectionState.OutOfSlotsState -> {
                analytics.composeComponent.sendLog(
                    "click_out_of_slots_button_banner",
                    AnalyticsEvent.values()
                )
            }

            is ConnectionState.LoadedUiState -> {

                openSupportWebView()
            }

            else -> {
            }
        }
        vpnViewModel.onSubscriptionStateChanged(subscriptionViewModel.subscriptionStateFlow.value)
    }

    private fun onMyAccountClick() {
        // Reported before the click guard, so the view model records the tap even when the click
        // is then ignored or the menu gate refuses it.
        vpnViewModel.onMyAccountClicked()
        if (!isClickEnabled()) return
        if (!checkValidStateForMenu()) return
        navigateToDeeplink("android-app://myaccount/")
    }

    private fun onSubscriptionClick() {
        if (!isClickEnabled()) return
        handleViewClick()
        openSubscriptionPage()

    }

    /**
     * Has no isClickEnabled guard. With the cheekyMonkey flag it needs a connection and opens the
     * support page in a web view; without the flag it goes to the help deeplink.
     */
    private fun onHelpClick() {
        vpnViewModel.onHelpClicked()
        if (!checkValidStateForMenu()) return
        if (FeatureFlags.isEnabled("cheekyMonkey")) {
            if (!userSession.isOnline()) {
                showNoIntentConnectionDialog(null)
                return
            }
            navigateToDeeplinkWithParams(
                "android-app://web-view/",
                hashMapOf(
                    "extra_title" to getString(R.string.support_title),
                    "extra_url" to getString(R.string.support_url),
                    "is_support" to "true"
                )
            )
        } else {
            navigateToDeeplink("android-app://help/")
        }
    }

    /**
     * Toggles the drawer. DrawerLayout lock modes restrict only user gestures, so openDrawer here
     * still works while updateDrawerLockMode has it locked closed.
     */
    private fun onMenuClick() {
        if (!checkValidStateForDrawer()) return
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            binding.drawerLayout.openDrawer(GravityCompat.START)
        }
        vpnViewModel.onMenuClicked()
    }

    private fun onSignInClick() {
        if (!isClickEnabled()) return
        handleViewClick()

        // NavigationType.MAIN is appended to the path so the sign-in screen gets its origin from
        // the deeplink.
        navigateToDeeplink("android-app://authorization/singin/" + NavigationType.MAIN)
    }

    private fun onWebViewClick() {
        if (!isClickEnabled()) return
        handleViewClick()
        if (!userSession.isOnline()) {
            showNoIntentConnectionDialog(null)
            return
        }

        navigateToDeeplinkWithParams(
            "android-app://web-view/",
            hashMapOf(
                "extra_title" to getString(R.string.webview_title),
                "full_link" to getString(R.string.webview_link)
            )
        )
    }

    /**
     * Requires a connection, closes the drawer with animation and then calls restorePurchase.
     */
    private fun onBugReportClick() {
        if (!isClickEnabled()) return
        handleViewClick()
        if (!userSession.isOnline()) {
            showNoIntentConnectionDialog(null)
            return
        }
        binding.drawerLayout.closeDrawer(GravityCompat.START, true)
        subscriptionViewModel.restorePurchase()
    }

    private fun openDownloadPage() {
        // The early return stops the call when the fragment is detached from its context.
        val ctx = context ?: return
        val url = "https://downloads.vpn-app.example/android/com.ralvidor.connect.apk"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Tries the market: scheme first. If starting it throws, for example because no app handles
     * it, the https store page is opened instead. A null package name becomes empty.
     */
    private fun openAppStorePage() {
        val ctx = context ?: return
        val packageName = ctx.packageName ?: ""
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: Exception) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    /**
     * The huaweiStore flag sends the user to a web view with its own title and URL; otherwise the
     * in-app subscription deeplink is used, tagged with NavigationType.MAIN.
     */
    private fun openSubscriptionPage() {
        if (FeatureFlags.isEnabled("huaweiStore")) {
            navigateToDeeplinkWithParams(
                "android-app://web-view/",
                hashMapOf(
                    "extra_title" to getString(R.string.huawei_title),
                    "extra_url" to getString(R.string.huawei_url)
                )
            )
        } else {
            navigateToDeeplink("android-app://subscription/" + NavigationType.MAIN)
        }
    }

    /**
     * Needs a connection and opens the sign-in URL in a web view titled with the huawei_title
     * string.
     */
    private fun openWebViewOrSignIn() {
        if (!userSession.isOnline()) {
            showNoIntentConnectionDialog(null)
            return
        }
        navigateToDeeplinkWithParams(
            "android-app://web-view/",
            hashMapOf(
                "extra_title" to getString(R.string.huawei_title),
                "extra_url" to getString(R.string.sign_in_url)
            )
        )
    }

    private fun sendFeedback() {

        // Uses the fragment's lifecycleScope, not the view's, because the intent is built in a
        // suspend call that waits for user data. startIntentChooser also receives the text for
        // when no email client is available.
        lifecycleScope.launch {
            startIntentChooser(
                createFeedbackIntent(),
                getString(
                    R.string.feedback_choose_email_client
                ),
                notAvailableString = getString(R.string.not_available_email_client)
            )
        }
    }


    /**
     * Checks run in this order: click guard, connectivity, handleViewClick, the protocol and via
     * rule, the state gate, and finally VPN consent. A connectivity failure returns before
     * handleViewClick runs.
     */
    private fun onConnectButtonClick() {

        if (!isClickEnabled()) return
        if (!userSession.isOnline()) {
            showNoIntentConnectionDialog(null)
            return
        }
        handleViewClick()

        val selectedLocation = vpnViewModel.selectedLocationState.value
        if (selectedLocation != null) {
            val protocol = connectionViewModel.selectedProtocolFlow.value
            // Example: protocol value 4 with a location whose viaCountryCode and viaName are both
            // non-empty shows the not-available dialog and stops. If either via field is empty,
            // the check passes.
            if ((protocol == 4) && selectedLocation.viaCountryCode.isNotEmpty() && selectedLocation.viaName.isNotEmpty()
            ) {
                showNotAvailableDialog { positive ->
                    positive.dismiss()
                }
                return
            }
        }

        if (!checkValidStateForVpn()) return
        if (hasVpnPermission()) {
            // When startOrStopVpn returns true, the location is saved and the view is switched to
            // the connected state; on false the view state is left unchanged.
            val needsToRestart = connectionViewModel.startOrStopVpn()
            if (needsToRestart) {
                vpnViewModel.updateSelectedLocation()
                binding.setState(MainView.stateConnected)

            }
        } else {

            // Consent is missing, so the system dialog is requested and onActivityResult resumes
            // the start.
            requestVpnPermission()
        }
    }

    // The result arrives in onActivityResult with request code 1024.
    @Suppress("DEPRECATION")
    private fun requestVpnPermission() {
        val intent = VpnService.prepare(context)
        // prepare can return null here if consent was granted in the meantime; then nothing is
        // started and nothing is reported.
        if (intent != null) {
            startActivityForResult(intent, 1024)
            vpnViewModel.onVpnPermissionRequested()
        }
    }

    private fun onConnectFailClick() {

        // Switches the view to connecting before the click guard, so the view changes even when
        // the click is then ignored.
        binding.setState(MainView.stateConnecting)
        if (!isClickEnabled()) return
        handleViewClick()

        analytics.composeComponent.sendLog("Connect_fail", AnalyticsEvent.values())

        connectionViewModel.interruptVpnConnection()

    }

    private fun onSettingsClick() {
        if (!isClickEnabled()) return
        handleViewClick()
        navigateToDeeplink("android-app://settings/")
    }

    private fun onLocationsClick() {

        // Ignored while the VPN is connecting, even before the click guard or handleViewClick.
        if (connectionViewModel.status.value == VpnConnectionState.CONNECTING) return
        if (!isClickEnabled()) return
        handleViewClick()
        if (!checkValidStateAndProcessIt()) return
        analytics.composeComponent.sendLog(
            "Click_Server_Location_Screen",
            AnalyticsEvent.values()
        )
        // Besides the all-targets log above, this event and the connected-only one below go only
        // to the AMPLITUDE target.
        analytics.composeComponent.sendLog(
            "Locations button clicked",
            arrayOf(AnalyticsEvent.AMPLITUDE)
        )
        if (connectionViewModel.status.value == VpnConnectionState.CONNECTED) {
            analytics.composeComponent.sendLog(
                "Locations list clicked",
                arrayOf(AnalyticsEvent.AMPLITUDE)
            )
        }
        navigateToDeeplink("android-app://location/")
    }

    /**
     * Opens support only in Loaded, then reports the current subscription value, like
     * onMainButtonClick without the analytics.
     */
    private fun onStatusClick() {
        if (!isClickEnabled()) return
        handleViewClick()
        if ((currentState is ConnectionState.LoadedUiState)) {
            openSupportWebView()
        }
        vpnViewModel.onSubscriptionStateChanged(subscriptionViewModel.subscriptionStateFlow.value)
    }

    private fun openSupportWebView() {
        if (!userSession.isOnline()) {
            showNoIntentConnectionDialog(null)
            return
        }
        navigateToDeeplinkWithParams(
            "android-app://web-view/",
            hashMapOf(
                "extra_title" to getString(R.string.support_title),
                "extra_url" to getString(R.string.support_url),
                "is_support" to "true"
            )
        )
    }

    /**
     * Only SignInRequired locks the drawer closed, and every other state unlocks it. This runs on
     * each subscription emission, so the lock follows the state.
     */
    private fun updateDrawerLockMode() {
        binding.drawerLayout.setDrawerLockMode(
            if (currentState is ConnectionState.SignInRequiredState)
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED
            else
                DrawerLayout.LOCK_MODE_UNLOCKED
        )
    }

    /**
     * The flag passed to setBannerVisible is true only when the state is SignInRequired,
     * Unlimited, BuyMore or Expired and isSubscribed is also true. Example: Expired and subscribed
     * gives true, while Loaded gives false whatever the subscription.
     */
    private fun updateBannerVisibility() {
        val isBannerState = currentState is ConnectionState.SignInRequiredState || currentState is ConnectionState.UnlimitedState
                || currentState is ConnectionState.BuyMoreState || currentState is ConnectionState.ExpiredState
        val shouldHideBanner = isBannerState && subscriptionViewModel.isSubscribed()
        binding.setBannerVisible(shouldHideBanner)
    }

    /**
     * The positive button leads to the sign-up deeplink tagged CREATE_ACCOUNT_DIALOG.
     * onUserDialogShown is reported as soon as the dialog is requested, whatever the user chooses.
     */
    private fun showGetMoreDialog() {
        showCreateAccountDialog({ positive ->
            positive.dismiss()
            navigateToDeeplink("android-app://authorization/singup/" + NavigationType.CREATE_ACCOUNT_DIALOG)
        })
        vpnViewModel.onUserDialogShown()
    }

    private fun showRateDialog() {
        showPlayStoreDialog { positive ->
            positive.dismiss()
            openDownloadPage()
        }
    }

    private fun showRateUsDialog() {
        // launchWhenResumed holds the follow-up until the fragment is resumed. Store installs then
        // open the store page and other installs get the feedback dialog. Dismissing calls
        // dismissRateUs, and the dialog is attached to the parent fragment manager.
        dialogFactory.createRateUsDialog(object : RateUsDialog.RateUsListener {
            override fun onRatingSubmitted(dialog: RateUsDialog, rating: Float) {
                lifecycleScope.launchWhenResumed {
                    vpnViewModel.onRateUsSubmitted(rating)
                    if (isPlayStoreInstalled()) {
                        openAppStorePage()
                    } else {
                        showFeedbackDialog()
                    }
                }
            }

            override fun onDismissed(dialog: RateUsDialog) {
                vpnViewModel.dismissRateUs()
            }
        }).show(parentFragmentManager, "RateUs")
    }

    private fun showFeedbackDialog() {
        // Needs a context and shows the dialog on the child fragment manager. The positive button
        // starts sendFeedback before it dismisses the dialog.
        val ctx = context ?: return
        dialogFactory.createFeedbackDialog(  
            context = ctx,  
            onSuccess = ActionDialogFragment.ButtonListener { positive ->  
                sendFeedback()
                positive.dismiss()
            }, onNegative = ActionDialogFragment.ButtonListener { negative ->
                negative.dismiss()
            }
        ).show(childFragmentManager, "Feedback")
    }

    private fun showBuyMoreDialog() {
        // The positive button leads to the subscription page, chosen by the huaweiStore flag.
        showNotPaidDialog { positive ->
            positive.dismiss()
            openSubscriptionPage()
        }
    }

    private fun showOutOfSlotsDialog() {
        // The positive button opens the sign-in URL in a web view, after the connectivity check in
        // openWebViewOrSignIn.
        showOutSlotDialog { positive ->
            positive.dismiss()
            openWebViewOrSignIn()
        }
    }

    private fun showSignInDialog() {
        // Shares the Play Store dialog with showRateDialog, but its positive button opens the
        // store listing instead of the download page.
        showPlayStoreDialog { positive ->
            positive.dismiss()
            openAppStorePage()
        }
    }

    private fun showSubscriptionDialog() {
        // Reached from the connect gate in Idle; the positive button opens the subscription page.
        showNotPaidSubscriptionDialog { positive ->
            positive.dismiss()
            openSubscriptionPage()
        }
    }

    /**
     * Runs on each subscription emission. The three banner states send their show_* log, and
     * Unlimited opens the buy-more dialog every time that state is emitted, including after the
     * collector restarts.
     */
    private fun updateBanner() {
        updateBannerVisibility()
        when (currentState) {
            is ConnectionState.BuyMoreState -> {
                analytics.composeComponent.sendLog("show_buy_more_button_banner", AnalyticsEvent.values())
            }

            is ConnectionState.OutOfSlotsState -> {
                analytics.composeComponent.sendLog("show_out_of_slots_button_banner", AnalyticsEvent.values())
            }

            is ConnectionState.GetMoreState -> {
                analytics.composeComponent.sendLog("show_get_more_button_banner", AnalyticsEvent.values())
            }

            is ConnectionState.LoadedUiState -> {

            }

            is ConnectionState.UnlimitedState -> {

                showBuyMoreDialog()
            }

            is ConnectionState.ExpiredState -> {

            }

            is ConnectionState.UnavailableState -> {

            }

            is ConnectionState.SignInRequiredState -> {

            }

            is ConnectionState.IdleState -> {

            }

            is ConnectionState.ConnectingState -> {

            }
        }
    }

    private fun onRefreshClick() {
        // Only forwards the tap to the view model.
        vpnViewModel.onRefreshClicked()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The result is also handed to EasyPermissions, with this fragment as the receiver of its
        // callbacks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        @Suppress("DEPRECATION")
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code is ignored. On RESULT_OK the location is saved before the VPN is
        // started, the same order the connect button uses, and the answer is then reported as
        // "granted". Any other result only reports "not_granted".
        when (requestCode) {
            1024 -> {
                if (resultCode == Activity.RESULT_OK) {
                    vpnViewModel.updateSelectedLocation()
                    connectionViewModel.startOrStopVpn()
                    vpnViewModel.onVpnPopupAnswer("granted")
                } else {
                    vpnViewModel.onVpnPopupAnswer("not_granted")
                }
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("testintent", "onViewCreated ${requireArguments().getBoolean("quicksettings")}")
        // The quicksettings argument is reset to false before the start, so a recreated view with
        // the same arguments does not toggle the VPN again. The toggle runs 500 ms later on the
        // main dispatcher.
        if (requireArguments().getBoolean("quicksettings")) {
            requireArguments().putBoolean("quicksettings", false)
            lifecycleScope.launch {
                delay(500)
                withContext(Dispatchers.Main){
                    connectionViewModel.startOrStopVpn()
                }
            }
        }

        // Called on every view creation, including after the view is recreated.
        vpnViewModel.sendShowEvent()
    }

    companion object
}
