/*
 * Runs the main screen of the VPN client. It builds the view, wires every button, and observes the
 * main, VPN, subscription and shared global view models to redraw the connection layout, the
 * server info, the account menu and the dialogs. Account status from the global view model is
 * cached in a field, and the gate methods read it before a click goes on; several of those gates
 * also call the domain holder as a side effect. Connecting checks authorization, a trial notice,
 * account state and then system VPN consent, and the consent result comes back through
 * onActivityResult. View models are assigned in d, after onCreateView has installed listeners that
 * read them.
 */
package com.alrelin.veepnnew.mobile.presentation.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alrelin.veepnnew.domain.core.DomainHolder
import com.alrelin.veepnnew.domain.global.ErrorCodes
import com.alrelin.veepnnew.domain.global.models.AccountInfo
import com.alrelin.veepnnew.domain.global.models.AccountError
import com.alrelin.veepnnew.domain.global.models.AccountStatus
import com.alrelin.veepnnew.domain.global.models.AnonymousAccount
import com.alrelin.veepnnew.domain.global.models.ConnectionState
import com.alrelin.veepnnew.domain.global.models.ExpiredAccount
import com.alrelin.veepnnew.domain.global.models.FieldError
import com.alrelin.veepnnew.domain.global.models.LoggedOut
import com.alrelin.veepnnew.domain.global.models.Offline
import com.alrelin.veepnnew.domain.global.models.Pending
import com.alrelin.veepnnew.domain.global.models.PremiumAccount
import com.alrelin.veepnnew.domain.global.models.ServerInfo
import com.alrelin.veepnnew.domain.global.models.TrialAccount
import com.alrelin.veepnnew.mobile.presentation.GlobalViewModel
import com.alrelin.veepnnew.mobile.presentation.RestartPresenter
import com.alrelin.veepnnew.mobile.presentation.global.DialogFactory
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseFragment
import com.alrelin.veepnnew.mobile.presentation.global.base.BuildEnvironment
import com.alrelin.veepnnew.mobile.presentation.global.custom_view.dialog.Dialogs.DialogAction
import com.alrelin.veepnnew.mobile.presentation.global.custom_view.dialog.FindingServerDialog
import com.alrelin.veepnnew.mobile.presentation.global.custom_view.dialog.RateUsDialog
import com.alrelin.veepnnew.mobile.presentation.subscriptions.SubscriptionsViewModel
import com.alrelin.veepnnew.mobile.presentation.web_view.WebViewActivity
import com.alrelin.veepnnew.util.AuthUtils
import com.alrelin.veepnnew.util.DeviceInfo
import com.alrelin.veepnnew.util.EmailIntentBuilder
import com.ralvidor.connect.R
import androidx.fragment.app.c_2
import org.jetbrains.anko.AnkoContext
import org.koin.standalone.inject
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class MainFragment : BaseFragment() {

    /**
     * Assigned in d. Reading any of these earlier throws UninitializedPropertyAccessException, and
     * the click listeners installed in onCreateView read them, so a click before d has run would
     * throw.
     */
    private lateinit var viewModelMain: MainViewModel
    private lateinit var viewModelVpn: RestartPresenter
    private lateinit var viewModelSubscriptions: SubscriptionsViewModel

    /**
     * Resolved lazily through Koin on first access, not at construction.
     */
    private val domainHolder: DomainHolder by inject()
    /**
     * Initialised in onCreateView; its view accessors are only usable after that init call.
     */
    private val mainView = MainView()

    /**
     * Stays PremiumAccount until the global accountStatus observer delivers a non-null value.
     * Until then every gate treats the user as premium; for example, canConnectVpn returns true
     * and isValidStateAndProcess makes no domain call.
     */
    private var accountStatus: AccountStatus = PremiumAccount()
    /**
     * Non-null exactly while this fragment holds a shown search dialog. The observer checks it so
     * that repeated true values do not stack dialogs.
     */
    private var findingServerDialog: FindingServerDialog? = null
    private val emailIntentBuilder = EmailIntentBuilder()

    companion object {
        // Matched in onActivityResult to recognise the system VPN consent result.
        private const val VPN_REQUEST_CODE = 1024
        // Ties the storage permission request to the @AfterPermissionGranted method below, so a
        // grant re-runs that method.
        private const val STORAGE_PERMISSION_CODE = 1025
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a context no view is built and null is returned. setupClickListeners must follow
        // init because it reads the views that init creates.
        return if (context != null) {
            mainView.init(AnkoContext.create(context!!, context!!))
            setupClickListeners()
            mainView.root()
        } else {
            null
        }
    }

    override fun d(savedInstanceState: Bundle?) {
        // After the base call, the three view models come from ViewModelProviders.of(this), so
        // they are scoped to this fragment. Observers are registered with this fragment as
        // lifecycle owner before loadData starts the first load.
        super.d(savedInstanceState)

        viewModelMain = ViewModelProviders.of(this).get(MainViewModel::class.java)
        viewModelVpn = ViewModelProviders.of(this).get(RestartPresenter::class.java)
        viewModelSubscriptions = ViewModelProviders.of(this).get(SubscriptionsViewModel::class.java)

        observeViewModels()
        viewModelMain.loadData()
    }

    override fun k() {
        // Reloads subscriptions, main state and the account, and resets VPN state. The two UI
        // updates then use the cached accountStatus, which may be stale until the account observer
        // fires and calls updateSubscriptionButton again.
        super.k()
        viewModelSubscriptions.loadData()
        viewModelMain.refreshState()
        globalViewModel().refreshAccount()
        viewModelVpn.resetState()

        updateVpnTitleVisibility()
        updateSubscriptionButton()
    }

    private fun updateVpnTitleVisibility() {
        // GONE rather than INVISIBLE, so the hidden title takes no space in the layout.
        mainView.statusText().visibility = if (viewModelVpn.isTitleVisible()) View.VISIBLE else View.GONE
    }

    override fun Q() {
        super.Q()
        if (mainView.drawer().g(Gravity.START)) {
            mainView.drawer().b(Gravity.START, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the VPN consent code is handled; any other request code is ignored here.
        if (requestCode == VPN_REQUEST_CODE) {
            // When consent is given, state is refreshed and the VPN started. The outcome string
            // "granted" or "not_granted" is reported to the main view model in either case.
            if (resultCode == Activity.RESULT_OK) {
                viewModelMain.refreshState()
                viewModelVpn.startVpn()
                viewModelMain.onVpnPermissionResult("granted")
            } else {
                viewModelMain.onVpnPermissionResult("not_granted")
            }
        }
    }

    private fun setupClickListeners() {
        // Starts from the disconnected layout; the connection state observer replaces it once a
        // non-null state arrives for an authorized user.
        mainView.setConnectionLayout(MainView.Layout.disconnected())

        mainView.mainButton().view().setOnClickListener {
            if (!isClickAllowed()) {
                return@setOnClickListener
            }
            onUserAction()
            // A when used as a statement need not cover every status. PremiumAccount, Offline,
            // LoggedOut, Pending and AccountError make no domain call, yet onMainButtonClicked
            // still runs for them.
            when (accountStatus) {
                is AnonymousAccount -> domainHolder.connectAnonymous()
                is TrialAccount -> domainHolder.connectTrial()
                is ExpiredAccount -> domainHolder.connectPremium()
            }
            globalViewModel().onMainButtonClicked()
        }
        mainView.menuButton().setOnClickListener {
            // canOpenDrawer returns true for every status. This check therefore never stops the
            // toggle; only its domain-holder side effects for trial, anonymous and expired
            // accounts take effect.
            if (!canOpenDrawer()) {
                return@setOnClickListener
            }
            if (mainView.drawer().g(Gravity.START)) {
                mainView.drawer().f(Gravity.START)
            } else {
                mainView.drawer().e(Gravity.START)
            }
            viewModelMain.onDrawerToggled()
        }
        mainView.settingsButton().setOnClickListener {
            if (!isClickAllowed()) {
                return@setOnClickListener
            }
            onUserAction()
            Log.d(logTag, "Settings click")
            navigate(R.id.action_mainFragment_to_settingsActivity)
        }
        mainView.locationsButton().setOnClickListener {
            // Clicks are ignored while a connection is being set up. The same check repeats after
            // the gates because the state value is read live each time.
            if (viewModelVpn.connectionState().value == ConnectionState.CONNECTING) {
                return@setOnClickListener
            }
            if (!isClickAllowed()) {
                return@setOnClickListener
            }
            onUserAction()
            // This gate can itself call the domain holder or show a dialog; for example, a
            // LoggedOut status shows the sign-up prompt and stops here.
            if (!isValidStateAndProcess()) {
                return@setOnClickListener
            }
            domainHolder.prepareConnect()

            // An active connection is dropped before the locations screen opens.
            if (viewModelVpn.connectionState().value == ConnectionState.CONNECTED) {
                domainHolder.disconnect()
            }
            navigate(R.id.action_mainFragment_to_locationsActivity)
        }
        mainView.connectButton().setOnClickListener {
            if (!isClickAllowed()) {
                return@setOnClickListener
            }
            // Authorization is checked before onUserAction, so an unauthorized tap only shows the
            // login dialog.
            if (!AuthUtils.isAuthorized()) {
                showLoginDialog(null)
                return@setOnClickListener
            }
            onUserAction()
            val serverInfo = viewModelMain.serverInfo().value
            if (serverInfo != null) {
                // The trial request holds when the presenter's live request code equals
                // RestartPresenter.requestCode(). Together with a server that has both country and
                // city set, the tap only shows a notice whose action calls a on the dialog and
                // starts nothing.
                val isTrialRequest =
                    viewModelVpn.requestCodeLive().value == RestartPresenter.requestCode()
                if (isTrialRequest && serverInfo.country.isNotEmpty() && serverInfo.city.isNotEmpty()) {
                    showNotice(object : DialogAction {
                        override fun onAction(dialog: c_2) {
                            dialog.a()
                        }
                    })
                    return@setOnClickListener
                }
            }
            // Only PremiumAccount and TrialAccount pass; the other statuses stop here, some after
            // showing a dialog.
            if (!canConnectVpn()) {
                return@setOnClickListener
            }
            // When consent already exists, the layout switches to connecting only if startVpn
            // returns true. Otherwise the system consent screen is launched, and the flow resumes
            // in onActivityResult.
            if (isVpnPrepared()) {
                if (viewModelVpn.startVpn()) {
                    viewModelMain.refreshState()
                    mainView.setConnectionLayout(MainView.Layout.connecting())
                }
            } else {
                requestVpnPermission()
            }
        }
        mainView.disconnectButton().setOnClickListener {
            // The layout resets before the click gate, so it changes even when the gate then
            // rejects the click. The domain service is stopped before the presenter's VPN.
            mainView.setConnectionLayout(MainView.Layout.disconnected())
            if (!isClickAllowed()) {
                return@setOnClickListener
            }
            onUserAction()
            domainHolder.stopService()
            viewModelVpn.stopVpn()
        }

        mainView.accountMenu().accountHeader().setOnClickListener {
            // Only reported to the view model; no gate and no navigation.
            viewModelMain.onAccountHeaderClicked()
        }
        mainView.accountMenu().accountButton().setOnClickListener {
            // Reported before the gates, so it is recorded even when navigation is then blocked.
            // Of the statuses canShowMenuOnState names, only LoggedOut blocks it.
            viewModelMain.onAccountClicked()
            if (!isClickAllowed()) {
                return@setOnClickListener
            }
            if (!canShowMenuOnState()) {
                return@setOnClickListener
            }
            navigate(R.id.action_mainFragment_to_accountActivity)
        }
        mainView.accountMenu().upgradeButton().setOnClickListener {
            if (!isClickAllowed()) {
                return@setOnClickListener
            }
            onUserAction()
            openUpgrade()
            Log.d(logTag, "Upgrade click")
        }
        mainView.accountMenu().helpButton().setOnClickListener {
            // Unlike the account button, help has no isClickAllowed check. It is blocked only for
            // LoggedOut through canShowMenuOnState.
            viewModelMain.onHelpClicked()
            if (!canShowMenuOnState()) {
                return@setOnClickListener
            }
            navigate(R.id.action_mainFragment_to_helpActivity)
        }
        mainView.accountMenu().subscriptionButton().setOnClickListener {
            if (!isClickAllowed()) {
                return@setOnClickListener
            }
            onUserAction()
            // Here onUserAction runs before the authorization check, so an unauthorized tap is
            // still counted as a user action.
            if (!AuthUtils.isAuthorized()) {
                showLoginDialog(null)
                return@setOnClickListener
            }
            viewModelSubscriptions.openSubscriptions()
        }
        mainView.accountMenu().signInButton().setOnClickListener {
            if (!isClickAllowed()) {
                return@setOnClickListener
            }
            onUserAction()
            navigate(R.id.action_mainFragment_to_authorizationSignInActivity)
        }
    }

    private fun openUpgrade() {
        // Only the "production" environment opens the upgrade page in the web view, with
        // transition animations disabled via overridePendingTransition(0, 0). Every other
        // environment navigates to the in-app subscriptions screen.
        if ("production" == BuildEnvironment.environment()) {
            context?.let {
                WebViewActivity.start(
                    it,
                    it.getString(R.string.main_upgrade),
                    it.getString(R.string.upgrade_link)
                )
                y().overridePendingTransition(0, 0)
            }
        } else {
            navigate(R.id.action_mainFragment_to_SubscriptionsFragment)
        }
    }

    private fun openSlotsUpgrade() {
        // Unlike openUpgrade there is no environment switch; an authorized user always gets the
        // slots page in the web view.
        if (!AuthUtils.isAuthorized()) {
            showLoginDialog(null)
            return
        }
        context?.let {
            WebViewActivity.start(
                it,
                it.getString(R.string.main_upgrade),
                it.getString(R.string.slots_link)
            )
            y().overridePendingTransition(0, 0)
        }
    }

    private fun observeViewModels() {
        viewModelMain.isFindingServer().observe(this, object : Observer<Boolean> {
            override fun onChanged(finding: Boolean?) {
                // A null value is ignored. True creates the dialog only when none is held. False
                // calls a on the held dialog and clears the field, so the next true builds a fresh
                // one.
                if (finding != null) {
                    if (finding) {
                        context?.let { context ->
                            if (findingServerDialog == null) {
                                findingServerDialog = DialogFactory().createServerSearch(context)
                                findingServerDialog!!.a(D(), "FindingServer")
                            }
                        }
                    } else {
                        findingServerDialog?.let {
                            it.a()
                            findingServerDialog = null
                        }
                    }
                }
            }
        })
        // These one-shot events each map straight to a dialog or navigation; the Unit payload is
        // unused.
        viewModelMain.rateUsEvent().observe(this, object : Observer<Unit> {
            override fun onChanged(aBoolean: Unit?) {
                showRateUsDialog()
            }
        })
        viewModelMain.feedbackEvent().observe(this, object : Observer<Unit> {
            override fun onChanged(aBoolean: Unit?) {
                showFeedbackDialog()
            }
        })
        viewModelMain.playStoreEvent().observe(this, object : Observer<Unit> {
            override fun onChanged(aBoolean: Unit?) {
                openPlayStore()
            }
        })
        globalViewModel().slotsEvent().observe(this, object : Observer<Unit> {
            override fun onChanged(aBoolean: Unit?) {
                openSlotsUpgrade()
            }
        })
        globalViewModel().upgradeEvent().observe(this, object : Observer<Unit> {
            override fun onChanged(aBoolean: Unit?) {
                openUpgrade()
            }
        })
        viewModelMain.serverInfo().observe(this, object : Observer<ServerInfo?> {
            override fun onChanged(serverInfo: ServerInfo?) {
                // Redrawn with the current connection state value, which may be null before the
                // presenter has emitted.
                mainView.updateServerInfo(serverInfo, viewModelVpn.connectionState().value)
            }
        })
        globalViewModel().accountInfo().observe(this, object : Observer<AccountInfo?> {
            override fun onChanged(accountInfo: AccountInfo?) {
                // A null AccountInfo means no account. Both flags come from that nullness, and the
                // user name is set only when info exists.
                mainView.setNoAccount(accountInfo == null)
                if (accountInfo != null) {
                    mainView.setUserName(accountInfo.user().email)
                }
                viewModelMain.refreshState()
                mainView.setLoggedIn(accountInfo != null)
            }
        })
        globalViewModel().accountStatus().observe(this, object : Observer<AccountStatus?> {
            override fun onChanged(newState: AccountStatus?) {
                // Null statuses are ignored and the previous cached status stays. The field is
                // assigned first because onAccountStateChanged and updateDrawerLockMode both read
                // it.
                newState?.let {
                    Log.d(logTag, "newState - $it")
                    accountStatus = it
                    mainView.mainButton().setAccountStatus(it)
                    onAccountStateChanged()
                    updateDrawerLockMode()
                }
            }
        })
        globalViewModel().signUpEvent().observe(this, object : Observer<Unit> {
            override fun onChanged(aBoolean: Unit?) {
                navigate(R.id.authorizationSignUpActivity)
            }
        })
        globalViewModel().navigationEvent().observe(this, object : Observer<Unit> {
            override fun onChanged(aBoolean: Unit?) {
                // Play Store installs get the update dialog that opens the store; other installs
                // get the download dialog.
                if (isInstalledFromPlayStore()) {
                    showUpdateDialog()
                } else {
                    showDownloadDialog()
                }
            }
        })
        viewModelVpn.connectionState().observe(this, object : Observer<ConnectionState?> {
            override fun onChanged(connectionState: ConnectionState?) {
                // Null states and unauthorized users leave the layout untouched. Used as a value,
                // this when must cover every ConnectionState constant, so a new constant has to be
                // mapped here before this compiles.
                if (connectionState != null && AuthUtils.isAuthorized()) {
                    mainView.updateServerInfo(
                        viewModelMain.serverInfo().value,
                        connectionState
                    )
                    val layout = when (connectionState) {
                        ConnectionState.UNKNOWN, ConnectionState.DISCONNECTED -> MainView.Layout.disconnected()
                        ConnectionState.CONNECTING, ConnectionState.CONFIGURATION -> MainView.Layout.connecting()
                        ConnectionState.CONNECTED -> MainView.Layout.connected()
                        ConnectionState.DISCONNECTING -> MainView.Layout.disconnecting()
                    }
                    mainView.setConnectionLayout(layout)
                }
            }
        })
        // The Void payload is ignored; each event re-evaluates subscription button visibility from
        // the cached status.
        viewModelSubscriptions.subscriptionsEvent().observe(this, object : Observer<Void> {
            override fun onChanged(aVoid: Void?) {
                updateSubscriptionButton()
            }
        })
        viewModelSubscriptions.refreshEvent().observe(this, object : Observer<Void> {
            override fun onChanged(aVoid: Void?) {
                globalViewModel().refreshAccount()
            }
        })
    }

    override fun handleErrors(errors: List<FieldError>): Boolean {
        // For each network error, the layout resets to disconnected unless the state is
        // DISCONNECTED or CONNECTED. For example, an error during CONNECTING shows the
        // disconnected layout, and a null state also takes the reset branch. The return value is
        // left to the base handler.
        for (error in errors) {
            if (error.code() == ErrorCodes.NetworkErrorCodes.code()) {
                when (viewModelVpn.connectionState().value) {
                    ConnectionState.DISCONNECTED, ConnectionState.CONNECTED -> {
                        // Do nothing
                    }
                    else -> mainView.setConnectionLayout(MainView.Layout.disconnected())
                }
            }
        }
        return super.handleErrors(errors)
    }

    private fun isValidStateAndProcess(): Boolean {
        Log.d("test_error", "checkValidStateAndProcessIt")
        // Premium passes with no call. Trial, Anonymous and Expired pass after their domain handle
        // call. Offline and Pending fail silently, LoggedOut fails with the sign-up prompt,
        // AccountError fails with the unable-to-connect dialog, and any other status passes.
        when (accountStatus) {
            is PremiumAccount -> {
                // Do nothing
            }
            is TrialAccount -> domainHolder.handleTrial()
            is Offline -> {
                return false
            }
            is AnonymousAccount -> domainHolder.handleAnonymous()
            is LoggedOut -> {
                showSignInRequired()
                return false
            }
            is ExpiredAccount -> domainHolder.handleExpired()
            is Pending -> {
                return false
            }
            is AccountError -> {
                showUnableToConnectDialog()
                return false
            }
        }
        return true
    }

    private fun canConnectVpn(): Boolean {
        Log.d("test_error", "checkValidStateForVpnConnecting")
        // Only Premium and Trial return true. Anonymous gets its handle call plus the
        // unable-to-connect dialog, LoggedOut the sign-up prompt, Expired its handle call plus the
        // slots offer, and AccountError the unable-to-connect dialog. Offline, Pending and other
        // statuses fall through to false with nothing shown.
        when (accountStatus) {
            is PremiumAccount -> {
                return true
            }
            is TrialAccount -> {
                domainHolder.handleTrial()
                return true
            }
            is Offline -> {
                return false
            }
            is AnonymousAccount -> {
                domainHolder.handleAnonymous()
                showUnableToConnectDialog()
            }
            is LoggedOut -> showSignInRequired()
            is ExpiredAccount -> {
                domainHolder.handleExpired()
                showSlotsOfferDialog()
            }
            is AccountError -> {
                showUnableToConnectDialog()
            }
        }
        return false
    }

    private fun canShowMenuOnState(): Boolean {
        Log.d("test_error", "checkValidStateForMenuShowing")
        // LoggedOut is the only named status that returns false. Pending and AccountError are not
        // named and fall through to true.
        when (accountStatus) {
            is PremiumAccount -> {
                return true
            }
            is TrialAccount -> domainHolder.handleTrial()
            is Offline -> {
                return true
            }
            is AnonymousAccount -> domainHolder.handleAnonymous()
            is LoggedOut -> {
                showSignInRequired()
                return false
            }
            is ExpiredAccount -> domainHolder.handleExpired()
        }
        return true
    }

    private fun canOpenDrawer(): Boolean {
        Log.d("test_error", "checkValidStateForMenuShowing")
        // Every branch and the fall-through return true; only the trial, anonymous and expired
        // branches add domain-holder calls.
        when (accountStatus) {
            is PremiumAccount -> {
                return true
            }
            is TrialAccount -> domainHolder.handleTrial()
            is Offline -> {
                return true
            }
            is AnonymousAccount -> domainHolder.handleAnonymous()
            is LoggedOut -> {
                return true
            }
            is ExpiredAccount -> domainHolder.handleExpired()
        }
        return true
    }

    private fun showSignInRequired() {
        // The dialog action calls a on the dialog and then navigates to sign-up. onSignInRequired
        // is reported as soon as the prompt is shown, whatever the user chooses.
        showSignUpDialog(object : DialogAction {
            override fun onAction(dialog: c_2) {
                dialog.a()
                navigate(R.id.action_mainFragment_to_authorizationSignUpActivity)
            }
        })
        viewModelMain.onSignInRequired()
    }

    private fun updateDrawerLockMode() {
        // Re-run on each status change, so the drawer locks closed as soon as the status becomes
        // LoggedOut and unlocks on any other status.
        if (accountStatus is LoggedOut) {
            mainView.drawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        } else {
            mainView.drawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        }
    }

    private fun onAccountStateChanged() {
        updateSubscriptionButton()
        // Runs on each non-null status delivery, so a repeated Pending delivery shows the
        // unable-to-connect dialog again. Premium, Offline, LoggedOut and AccountError trigger
        // nothing here.
        when (accountStatus) {
            is AnonymousAccount -> domainHolder.handleAnonymous()
            is ExpiredAccount -> domainHolder.handleExpired()
            is TrialAccount -> domainHolder.handleTrial()
            is Pending -> showUnableToConnectDialog()
        }
    }

    private fun updateSubscriptionButton() {
        // Shown only for LoggedOut, Pending, AnonymousAccount or AccountError when subscriptions
        // are available. For example, AnonymousAccount with availability true shows it, while
        // PremiumAccount hides it regardless of availability.
        val visible = (accountStatus is LoggedOut
                || accountStatus is Pending
                || accountStatus is AnonymousAccount
                || accountStatus is AccountError) && viewModelSubscriptions.isSubscriptionAvailable()
        mainView.setSubscriptionsVisible(visible)
    }

    /**
     * EasyPermissions re-invokes this method after STORAGE_PERMISSION_CODE is granted, which
     * depends on the forwarding in onRequestPermissionsResult. The checks run in order: storage
     * permission, account gate, then authorization.
     */
    @AfterPermissionGranted(STORAGE_PERMISSION_CODE)
    private fun startUnableToConnectActivity() {
        if (!hasStoragePermission()) {
            requestStoragePermission()
            return
        }
        if (!isValidStateAndProcess()) {
            return
        }
        if (!AuthUtils.isAuthorized()) {
            showLoginDialog(null)
            return
        }
        navigate(R.id.action_mainFragment_to_unableToConnectActivity)
    }

    private fun isInstalledFromPlayStore(): Boolean {
        // Compares the recorded installer with the Play Store installer package. A null installer
        // is not equal, and any throwable is caught, so both cases count as not installed from the
        // store.
        return y().let {
            try {
                "com.android.vending" ==
                        it.packageManager.getInstallerPackageName(it.packageName)
            } catch (ignored: Throwable) {
                false
            }
        }
    }

    private fun showFeedbackDialog() {
        // The first action sends the feedback email before calling a on the dialog; the second
        // only calls a. Nothing is shown without a context.
        context?.let { context ->
            dialogFactory().createFeedback(context,
                object : DialogAction {
                    override fun onAction(dialog: c_2) {
                        sendFeedbackEmail()
                        dialog.a()
                    }
                }, object : DialogAction {
                    override fun onAction(dialog: c_2) {
                        dialog.a()
                    }
                }).a(D(), "Feedback")
        }
    }

    private fun showSlotsOfferDialog() {
        // The action calls a on the dialog, then openSlotsUpgrade, which itself requires
        // authorization.
        showInfoDialog(object : DialogAction {
            override fun onAction(dialog: c_2) {
                dialog.a()
                openSlotsUpgrade()
            }
        })
    }

    private fun showRateUsDialog() {
        // The rating arrives as a Float and is passed on unchanged; a cancel is reported
        // separately.
        dialogFactory().createRateUs(object : RateUsDialog.Listener {
            override fun onRated(dialog: RateUsDialog, rate: Float) {
                viewModelMain.onRateUsChanged(rate)
            }

            override fun onCancel(dialog: RateUsDialog) {
                viewModelMain.onRateUsCancelled()
            }
        }).a(C(), "RateUs")
    }

    private fun showUpdateDialog() {
        showMessageDialog(object : DialogAction {
            // Used when the app came from the Play Store; the action opens the store listing.
            override fun onAction(dialog: c_2) {
                dialog.a()
                openPlayStore()
            }
        })
    }

    private fun showDownloadDialog() {
        showMessageDialog(object : DialogAction {
            // Used for installs from anywhere else; the action opens the direct download address.
            override fun onAction(dialog: c_2) {
                dialog.a()
                openDownloadLink()
            }
        })
    }

    private fun showUnableToConnectDialog() {
        showWarningDialog(object : DialogAction {
            // The action leads to openUpgrade, so this dialog follows the same production and
            // other-environment split.
            override fun onAction(dialog: c_2) {
                dialog.a()
                openUpgrade()
            }
        })
    }

    private fun openPlayStore() {
        context?.let {
            // A null package name becomes an empty string. The market: scheme is tried first, and
            // if starting it throws, for example with no store app installed, the web store page
            // is opened instead.
            val appPackageName = it.packageName ?: ""
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$appPackageName")
                    )
                )
            } catch (ignored: Exception) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    )
                )
            }
        }
    }

    private fun openDownloadLink() {
        // Opened with ACTION_VIEW in whatever app handles it. Unlike openPlayStore there is no
        // fallback if starting the activity fails.
        context?.let {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://download.vpn-app.example/android/com.ralvidor.connect.apk")
                )
            )
        }
    }

    private fun sendFeedbackEmail() {
        // startChooser gets the chooser title and a message for when no email client is available.
        val intent = buildFeedbackIntent()
        val title = getString(R.string.feedback_choose_email_client)
        val error = getString(R.string.not_available_email_client)
        startChooser(intent, title, error)
    }

    private fun isVpnPrepared(): Boolean {
        // VpnService.prepare returns null once the app already holds the user's VPN consent, so
        // null means ready.
        return VpnService.prepare(context) == null
    }

    private fun hasStoragePermission(): Boolean {
        // Without a context this reports false.
        return context?.let {
            EasyPermissions.hasPermissions(it, Manifest.permission.READ_EXTERNAL_STORAGE)
        } ?: false
    }

    private fun requestVpnPermission() {
        // A non-null intent means consent is still needed. onVpnPermissionNeeded is reported only
        // when the system screen is actually launched; a null intent does nothing.
        VpnService.prepare(context)?.let {
            startActivityForResult(it, VPN_REQUEST_CODE)
            viewModelMain.onVpnPermissionNeeded()
        }
    }

    private fun requestStoragePermission() {
        EasyPermissions.requestPermissions(
            this,
            getString(R.string.need_permission),
            STORAGE_PERMISSION_CODE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what lets it dispatch to the @AfterPermissionGranted
        // method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun buildFeedbackIntent(): Intent {
        val email = getString(R.string.support_email)
        // The subject format takes the app name; the body carries the device details from
        // buildDeviceInfo.
        val subject = getString(R.string.email_subject_feedback, getString(R.string.app_name))
        val body = buildDeviceInfo()
        return emailIntentBuilder.buildIntent(email, subject, body)
    }

    private fun buildDeviceInfo(): String {
        // The format arguments are the OS label, device name, OS release and account id. When
        // there is no account info the id falls back to 0; for example, a logged-out user's email
        // carries 0.
        return getString(
            R.string.unable_to_connect_mail_text,
            getString(R.string.os),
            DeviceInfo.deviceName(),
            Build.VERSION.RELEASE,
            globalViewModel().accountInfo().value?.id() ?: 0
        )
    }
}
