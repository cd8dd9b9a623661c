package com.ralvidor.connect

import testing.appKoin
import testing.startActivity
import android.app.Application
import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import network.rest.RestSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.widget.TextView
import testing.deviceOnline
import testing.signUp
import org.robolectric.shadows.ShadowToast
import stubs.backend.AccountRoutes
import stubs.backend.BackendServer
import testing.stopApp
import token.TokenGateway

/** The TV activity on a TV configuration, under the Application's modules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class MainTvActivityTest {
    private val server = BackendServer(0)

    @Before
    fun setUp() {
        RestSettings.baseUrl = server.baseUrl()
        // The system's UI mode service reports a TV, as the TV configuration's device's does.
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        // The analytics services are outside the app.
        appKoin()
    }

    @After
    fun tearDown() {
        billingstore.BillingStore.setCashier(null)
        // The menu host keeps the last menu in its companion, as a process does.
        com.main.tv.main.MainFragment.currentMenuType = com.main.tv.data.enums.MenuType.VPN
        System.clearProperty("connect.ping.command")
        stopApp(server)
    }

    /** The launch routes a TV nowhere in the phone's graph: the launcher hands over, and the TV splash takes a fresh install to the intro. */
    @Test
    fun aTvIsHandedToTheTvActivityWhichGoesFromTheSplashToTheIntro() {
        val main = startActivity(MainActivity::class.java)
        // Other starts (a permission request) are passed over.
        val handedOver = waitFor {
            shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == MainTvActivity::class.java.name }
        }
        val navController = startTv(Intent(handedOver))
        assertEquals(R.id.splashFragment, navController.graph.startDestinationId)
        waitFor { navController.currentDestination?.id?.takeIf { it == R.id.introFragment } }
    }

    @Test
    fun anExpiredSessionLeadsToTheForcedLogOutNoticeOnce() {
        val navController = startTv(Intent())
        waitFor { navController.currentDestination?.id?.takeIf { it == R.id.introFragment } }
        val tokens = GlobalContext.get().get<TokenGateway>()
        runBlocking { tokens.saveUserName("EXPIRED") }
        waitFor { navController.currentDestination?.id?.takeIf { it == R.id.forceLogOutFragment } }
        // The expiry is cleared once acted on.
        waitFor { runBlocking { tokens.authStateFlow().first() }.takeIf { it == auth.AuthState.UNKNOWN } }
    }

    /** The intro's SIGN IN: the form refuses empty fields; the device code, once its account confirms it on the web page, signs the TV in. */
    @Test
    fun theIntroSignInShowsADeviceCodeThatSignsTheTvInOnceConfirmed() {
        val koin = GlobalContext.get()
        deviceOnline(ApplicationProvider.getApplicationContext(), server)
        signUp(server, "tv@example.com")
        val navController = fromTheIntro(R.id.continueButton)
        waitFor { navController.currentDestination?.id?.takeIf { it == R.id.signInFragment } }

        waitFor { tv.findViewById<android.view.View>(R.id.button) }.performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == tv.getString(R.string.error_fields_empty) } }

        // The code shown under the QR image, grouped in fours.
        val shown = waitFor { tv.findViewById<TextView>(R.id.subtitle)!!.text.toString().takeIf { it.isNotEmpty() } }
        val accounts = server.route(AccountRoutes::class.java)
        assertFalse(accounts.approveDeviceCode("wrong-code", "tv@example.com"))
        // Unconfirmed, the code is refused and the TV keeps asking.
        assertEquals(R.id.signInFragment, navController.currentDestination?.id)
        assertTrue(accounts.approveDeviceCode(shown.replace("-", ""), "tv@example.com"))
        // The code that the screen shows is confirmed (the screen asks for a new one when a request meets an expired token).
        waitFor(120) {
            tv.findViewById<TextView>(R.id.subtitle)?.let { accounts.approveDeviceCode(it.text.toString().replace("-", ""), "tv@example.com") }
            navController.currentDestination?.id?.takeIf { it == R.id.mainFragment }
        }
        assertTrue(runBlocking { koin.get<TokenGateway>().tokenFlow.first() }!!.startsWith("Bearer "))
        signedInAs("tv@example.com")
    }

    /** SIGN IN, Back, SIGN IN: the closed screen asks no more, so the code that the open one shows, confirmed at once, signs the TV in there. */
    @Test
    fun aSignInOpenedAgainIsSignedInByTheCodeItShows() {
        deviceOnline(ApplicationProvider.getApplicationContext(), server)
        signUp(server, "tv@example.com")
        val navController = fromTheIntro(R.id.continueButton)
        val first = waitFor { tv.findViewById<TextView>(R.id.subtitle)?.text?.toString()?.takeIf { it.isNotEmpty() } }
        tv.onBackPressedDispatcher.onBackPressed()
        waitFor { tv.findViewById<android.view.View>(R.id.continueButton)?.takeIf { navController.currentDestination?.id == R.id.introFragment } }.performClick()
        val shown = waitFor { tv.findViewById<TextView>(R.id.subtitle)?.text?.toString()?.takeIf { it.isNotEmpty() && it != first } }
        assertTrue(server.route(AccountRoutes::class.java).approveDeviceCode(shown.replace("-", ""), "tv@example.com"))
        waitFor(30) { navController.currentDestination?.id?.takeIf { it == R.id.mainFragment } }
        signedInAs("tv@example.com")
    }

    /** The menu's "Signed in as" and My Account's first line name the signed-in account. */
    private fun signedInAs(email: String) {
        waitFor { tv.findViewById<TextView>(R.id.accountInfo)?.takeIf { it.text.toString() == tv.getString(R.string.account_info_format, email) } }
        waitFor { tv.findViewById<android.view.View>(R.id.menuMyAccountContainer) }.performClick()
        waitFor { tv.findViewById<TextView>(R.id.emailTextView)?.takeIf { it.isShown && it.text.toString() == email } }
    }

    /** The intro's SIGN UP creates the account on the backend and leads to the main screen. */
    @Test
    fun theIntroSignUpCreatesTheAccount() {
        deviceOnline(ApplicationProvider.getApplicationContext(), server)
        val navController = fromTheIntro(R.id.signUpButton)
        waitFor { navController.currentDestination?.id?.takeIf { it == R.id.signUpFragment } }
        waitFor { tv.findViewById<TextView>(R.id.passwordInput) }.text = "secret-pass"
        tv.findViewById<TextView>(R.id.emailInput)!!.text = "new@example.com"
        tv.findViewById<android.view.View>(R.id.signUpButton)!!.performClick()
        waitFor(120) { navController.currentDestination?.id?.takeIf { it == R.id.mainFragment } }
        assertTrue(server.route(AccountRoutes::class.java).account("new@example.com") != null)
    }

    /** The sign-in's "forgot password": an e-mail without an account is refused; an account's gets the reset e-mail, and the screen goes back. */
    @Test
    fun theSignInsForgotPasswordAsksForTheReset() {
        deviceOnline(ApplicationProvider.getApplicationContext(), server)
        signUp(server, "old@example.com")
        val navController = fromTheIntro(R.id.continueButton)
        waitFor { tv.findViewById<android.view.View>(R.id.label1) }.performClick()
        waitFor { navController.currentDestination?.id?.takeIf { it == R.id.forgotPasswordFragment } }
        val email = waitFor { tv.findViewById<TextView>(R.id.emailInput)?.takeIf { tv.findViewById<android.view.View>(R.id.submitButton) != null } }
        email.text = "nobody@example.com"
        tv.findViewById<android.view.View>(R.id.submitButton)!!.performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it.contains("No account") } }
        email.text = "old@example.com"
        tv.findViewById<android.view.View>(R.id.submitButton)!!.performClick()
        waitFor { navController.currentDestination?.id?.takeIf { it == R.id.signInFragment } }
        assertEquals(tv.getString(R.string.reset_password_sent), ShadowToast.getTextOfLatestToast())
        assertEquals(1, server.route(AccountRoutes::class.java).account("old@example.com").passwordResets)
    }

    /** The e-mail sign-in of an account with a second factor asks for its code: an incomplete code cannot be sent, a wrong one is refused, the authenticator's signs the TV in. */
    @Test
    fun aSecondFactorIsAskedForAndAWrongCodeRefused() {
        val navController = toTheCodeScreen()
        val submit = tv.findViewById<android.view.View>(R.id.submitButton)!!
        val code = tv.findViewById<com.core.ui.customeview.maskcode.KMaskedCodeLinearLayout>(R.id.codeView)!!
        code.inviteCode = "12345"
        assertFalse(submit.isEnabled)
        code.inviteCode = "000000"
        submit.performClick()
        waitFor { tv.findViewById<android.view.View>(R.id.error)?.takeIf { it.isShown } }
        assertEquals(R.id.otpAuthFragment, navController.currentDestination?.id)
        code.inviteCode = "123456"
        submit.performClick()
        waitFor(120) { navController.currentDestination?.id?.takeIf { it == R.id.mainFragment } }
        signedInAs("two@example.com")
    }

    /** The code screen's recovery link: an empty recovery code cannot be sent, a wrong one is refused, the account's signs the TV in. */
    @Test
    fun aRecoveryCodeStandsForTheSecondFactor() {
        val navController = toTheCodeScreen()
        tv.findViewById<android.view.View>(R.id.resendButton)!!.performClick()
        waitFor { navController.currentDestination?.id?.takeIf { it == R.id.resendCodeFragment } }
        val input = waitFor { tv.findViewById<TextView>(R.id.codeInput) }
        val submit = tv.findViewById<android.view.View>(R.id.submitButton)!!
        assertFalse(submit.isEnabled)
        input.text = "WRONG-CODE"
        submit.performClick()
        waitFor { tv.findViewById<android.view.View>(R.id.error)?.takeIf { it.isShown } }
        input.text = "RECOVER-42"
        submit.performClick()
        waitFor(120) { navController.currentDestination?.id?.takeIf { it == R.id.mainFragment } }
    }

    /** An account with a second factor signs in by e-mail on the TV, which shows the code screen. */
    private fun toTheCodeScreen(): NavController {
        deviceOnline(ApplicationProvider.getApplicationContext(), server)
        signUp(server, "two@example.com")
        server.route(AccountRoutes::class.java).account("two@example.com").apply { authenticatorCode = "123456"; recoveryCode = "RECOVER-42" }
        val navController = fromTheIntro(R.id.continueButton)
        waitFor { tv.findViewById<TextView>(R.id.emailInput) }.text = "two@example.com"
        tv.findViewById<TextView>(R.id.passwordInput)!!.text = "password1"
        tv.findViewById<android.view.View>(R.id.button)!!.performClick()
        waitFor { navController.currentDestination?.id?.takeIf { it == R.id.otpAuthFragment } }
        waitFor { tv.findViewById<android.view.View>(R.id.codeView) }
        return navController
    }

    /** The menu's settings, protocol row: the protocol picked in the list is stored for the VPN, the list closes, and the row shows it. */
    @Test
    fun theTvMenusProtocolListStoresThePickedProtocol() = runBlocking<Unit> {
        signedInWithAPaidPlan()
        openSettingsRow(R.id.changeProtocol)
        val udp = tv.getString(R.string.protocol_0)
        waitFor { shownText(tv.window.decorView, udp) }.performClick()
        waitFor { runBlocking { GlobalContext.get().get<vpnconfig.VpnConfigGateway>().userProtocol().first() }?.takeIf { it == "udp" } }
        // The list (its IKEv2 too) closes; the settings' Protocol row names the pick.
        waitFor<Boolean> { true.takeIf { shownText(tv.window.decorView, tv.getString(R.string.protocol_1)) == null } }
        waitFor<TextView> { shownText(tv.findViewById(R.id.changeProtocol)!!, udp) }
    }

    /** A paid TV's menu settings, split-tunnel row opened, with an app "Bank" installed. */
    private suspend fun openedTheSplitTunnelListWithABankApp() {
        shadowOf(tvContext().packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "org.example.bank"
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "org.example.bank"; nonLocalizedLabel = "Bank" }
        })
        signedInWithAPaidPlan()
        openSettingsRow(R.id.changeAlreTia)
    }

    /** The menu's settings, split-tunnel row: an app ticked in the list is stored on the split tunnel's list; Apply keeps the mode and the tick. */
    @Test
    fun theTvMenusSplitTunnelStoresTheTickedApp() = runBlocking<Unit> {
        openedTheSplitTunnelListWithABankApp()
        (waitFor { shownText(tv.window.decorView, "Bank") }.parent as android.view.View).performClick()
        val config = GlobalContext.get().get<vpnconfig.VpnConfigGateway>()
        waitFor<Set<String>> { runBlocking { config.excludedAppsFlow().first() }?.takeIf { "org.example.bank" in it } }
        tv.findViewById<android.view.View>(R.id.reconnectButton)!!.performClick()
        // Apply settles on the main looper; the page still reads "Bypass the VPN", with Bank ticked.
        letRun(30)
        assertEquals(0, config.alreTiaModeFlow().first())
        assertEquals(tv.getString(R.string.split_tunneling_title_exclude), tv.findViewById<TextView>(R.id.titleText)!!.text.toString())
        val tick = (shownText(tv.window.decorView, "Bank")!!.parent as android.view.View).findViewById<android.widget.ImageView>(R.id.appState)!!
        assertEquals(R.drawable.tv_selected, shadowOf(tick.drawable).createdFromResId)
        // The settings' split tunnel row counts the ticked app.
        waitFor<TextView> { tv.findViewById<TextView>(R.id.countValue)?.takeIf { it.text.toString() == tv.getString(R.string.tv_count_one_default_mode, "1") } }
    }

    /** The menu's split-tunnel list, its menu host put behind another screen and brought back, lists the apps again. */
    @Test
    fun theTvMenusSplitTunnelListsTheAppsAgainOnReturn() = runBlocking<Unit> {
        openedTheSplitTunnelListWithABankApp()
        waitFor { shownText(tv.window.decorView, "Bank") }
        val navController = (tv.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        navController.navigate(R.id.forgotPasswordFragment)
        waitFor<Boolean> { true.takeIf { shownText(tv.window.decorView, "Bank") == null } }
        navController.popBackStack()
        waitFor<TextView> { shownText(tv.window.decorView, "Bank") }
    }

    /** The menu's settings, language row: the language picked in the list is the app's language, the list closes, and the row shows it. */
    @Test
    fun theTvMenusLanguageListStoresThePickedLanguage() = runBlocking<Unit> {
        signedInWithAPaidPlan()
        openSettingsRow(R.id.changeLanguage)
        waitFor { shownText(tv.window.decorView, "한국어") }.performClick()
        waitFor { runBlocking { GlobalContext.get().get<app.language.LanguageGateway>().observeMapped().first() }.countryCode.takeIf { it == "ko" } }
        waitFor<Boolean> { true.takeIf { shownText(tv.window.decorView, "한국어") == null } }
        // Back on the settings, each row shows what its label names: the language under Language, the stored location (the VPN page's) under Location,
        // the protocol picked (WireGuard) under Protocol; each value stands apart from its label.
        waitFor { shownText(tv.findViewById(R.id.changeLanguage)!!, "한국어") }
        assertEquals(null, shownText(tv.findViewById(R.id.changeProtocol)!!, "한국어"))
        waitFor { shownText(tv.findViewById(R.id.changeProtocol)!!, tv.getString(R.string.protocol_7)) }
        val locationRow = tv.findViewById<TextView>(R.id.nameValue)!!.parent as android.view.View
        val stored = GlobalContext.get().get<app.location2.LocationGateway>().selectedLocation.first()?.name ?: tv.getString(R.string.auto)
        assertTrue(shownText(locationRow, tv.getString(R.string.tv_settings_location)) != null)
        waitFor { shownText(locationRow, stored) }
        waitFor<Boolean> {
            true.takeIf {
                listOf(R.id.connectionValue, R.id.nameValue, R.id.protocolValue, R.id.countValue).all { value ->
                    tv.findViewById<TextView>(value)!!.left > (tv.findViewById<TextView>(value)!!.parent as android.view.ViewGroup).getChildAt(0).right
                }
            }
        }
    }

    /** A signed-in TV with a paid plan opens the menu's Settings, then a configuration change recreates the activity. */
    private suspend fun recreatedOnTheMenusSettings() {
        signedInWithAPaidPlan()
        val navController = startTv(Intent())
        waitFor(120) { navController.currentDestination?.id?.takeIf { it == R.id.mainFragment } }
        waitFor { tv.findViewById<android.view.View>(R.id.menuSettingsContainer) }.performClick()
        waitFor { tv.findViewById<android.view.View>(R.id.changeProtocol)?.takeIf { it.isShown } }
        tv = testing.recreate(tv)
    }

    /** A configuration change recreates the TV activity: its menu host opens the menu last picked, Settings, again. */
    @Test
    fun aTvRecreatedOnTheMenusSettingsShowsThemAgain() = runBlocking<Unit> {
        recreatedOnTheMenusSettings()
        waitFor { tv.findViewById<android.view.View>(R.id.changeProtocol)?.takeIf { it.isShown } }.performClick()
        waitFor<TextView> { shownText(tv.window.decorView, tv.getString(R.string.protocol_0)) }
    }

    /** A TV recreated on the menu's Settings goes back to its main screen from the menu's VPN item. */
    @Test
    fun aTvRecreatedOnTheMenusSettingsGoesBackToItsMainScreen() = runBlocking<Unit> {
        recreatedOnTheMenusSettings()
        waitFor { tv.findViewById<android.view.View>(R.id.menuVpnContainer) }.performClick()
        waitFor<android.view.View> { tv.findViewById<android.view.View>(R.id.connectButton)?.takeIf { it.isShown } }
    }

    /** Starts the TV on its main screen and opens the menu's settings row [row]. */
    private fun openSettingsRow(row: Int) {
        val navController = startTv(Intent())
        waitFor(120) { navController.currentDestination?.id?.takeIf { it == R.id.mainFragment } }
        waitFor { tv.findViewById<android.view.View>(R.id.menuSettingsContainer) }.performClick()
        waitFor { tv.findViewById<android.view.View>(row)?.takeIf { it.isShown } }.performClick()
    }

    private fun tvContext() = ApplicationProvider.getApplicationContext<Application>()

    /** A signed-in user with a paid plan starts on the TV main screen, whose button connects through the engine stand-in and disconnects, the state shown. */
    @Test
    fun theTvMainScreenConnectsAndDisconnects() = runBlocking<Unit> {
        signedInWithAPaidPlan()
        val navController = startTv(Intent())
        waitFor(120) { navController.currentDestination?.id?.takeIf { it == R.id.mainFragment } }
        val status = waitFor { tv.findViewById<TextView>(R.id.statusText) }
        val tunnelService = testing.createService(com.wireguard.android.backend.GoBackend.VpnService::class.java).get()
        tv.findViewById<android.view.View>(R.id.connectButton)!!.performClick()
        waitFor(120) { status.text.toString().takeIf { it == tv.getString(R.string.vpn_status_connected) } }
        assertEquals("Connected", shadowOf(tunnelService).lastForegroundNotification?.extras?.getCharSequence("android.text")?.toString())
        tv.findViewById<android.view.View>(R.id.connectButton)!!.performClick()
        waitFor<String>(60) { status.text.toString().takeIf { it == tv.getString(R.string.vpn_status_disconnected) } }
    }

    /** Offline, the TV main screen's connect shows a notice; closed with Back, it stays closed when the activity comes back (a configuration change). */
    @Test
    fun aNoticeClosedWithBackStaysClosedWhenTheTvComesBack() = runBlocking<Unit> {
        signedInWithAPaidPlan()
        val navController = startTv(Intent())
        waitFor(120) { navController.currentDestination?.id?.takeIf { it == R.id.mainFragment } }
        val connectivity = tvContext().getSystemService(android.net.ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, org.robolectric.shadows.ShadowNetworkCapabilities.newInstance())
        waitFor { tv.findViewById<android.view.View>(R.id.connectButton)?.takeIf { it.isShown } }.performClick()
        val notice = waitFor { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        notice.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(notice.isShowing)
        tv = testing.recreate(tv)
        letRun(30)
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    /** The TV menu's locations: each location that the catalogue lists, picked there (London, a United States location), is stored for the VPN, shown on the main screen and connected. */
    @Test
    fun aLocationPickedInTheTvMenuIsTheOneConnected() = runBlocking<Unit> {
        signedInWithAPaidPlan()
        val navController = startTv(Intent())
        waitFor(120) { navController.currentDestination?.id?.takeIf { it == R.id.mainFragment } }
        val tunnelService = testing.createService(com.wireguard.android.backend.GoBackend.VpnService::class.java).get()
        // The TV's list holds London under All locations and a United States location under Streaming;
        // the main screen names a pick by its country or category.
        for ((tab, city, region, name) in listOf(listOf("All locations", "London", "gb", "United Kingdom"), listOf("Streaming", "US Streaming", "us-tv", "Streaming"))) {
            waitFor { tv.findViewById<android.view.View>(R.id.menuLocationContainer) }.performClick()
            (waitFor { shownText(tv.findViewById(R.id.locationTabLayout)!!, tab) }.parent as android.view.View).performClick()
            // The list's heading names it.
            waitFor { shownText(tv.findViewById(R.id.pager)!!, tv.getString(R.string.tv_menu_location)) }
            (waitFor { shownText(tv.window.decorView, city) }.parent as android.view.View).performClick()
            // The list closes: the main screen shows the pick, and its button connects there.
            val location = waitFor { tv.findViewById<TextView>(R.id.locationName)?.takeIf { it.isShown && it.text.contains(name) } }
            assertEquals(region, runBlocking { GlobalContext.get().get<app.preferences.PreferenceStore>(org.koin.core.qualifier.named("vpn_config")).getString("field_region").first() })
            tv.findViewById<android.view.View>(R.id.connectButton)!!.performClick()
            waitFor(120) { tv.findViewById<TextView>(R.id.statusText)!!.text.toString().takeIf { it == tv.getString(R.string.vpn_status_connected) } }
            assertEquals("Connected", shadowOf(tunnelService).lastForegroundNotification?.extras?.getCharSequence("android.text")?.toString())
            assertTrue(location.text.contains(name))
            tv.findViewById<android.view.View>(R.id.connectButton)!!.performClick()
            waitFor(60) { tv.findViewById<TextView>(R.id.statusText)!!.text.toString().takeIf { it == tv.getString(R.string.vpn_status_disconnected) } }
            // The settings' Location row shows the pick.
            tv.findViewById<android.view.View>(R.id.menuSettingsContainer)!!.performClick()
            waitFor { shownText(tv.findViewById<TextView>(R.id.nameValue)!!.parent as android.view.View, name) }
        }
    }

    /** A location tile whose remote icon is still loading, rebound to a tile with a local icon, keeps the local icon. */
    @Test
    fun aTileReboundToALocalIconKeepsItWhenTheRemoteIconOfItsLastTileEnds() {
        val host = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val row = android.widget.FrameLayout(host).also { host.setContentView(it) }
        val holder = ui.location.LocationItemViewHolder(android.view.LayoutInflater.from(host).inflate(R.layout.item_location_tv, row, false), GlobalContext.get().get())
        row.addView(holder.itemView)
        val icon = holder.itemView.findViewById<android.widget.ImageView>(R.id.iconAction)!!
        holder.loadIcon("gb", android.graphics.drawable.ColorDrawable(0))
        holder.setIconResource(R.drawable.ui_icon)
        val local = icon.drawable
        letRun(40)
        assertSame(local, icon.drawable)
    }

    /** A signed-in user with a paid plan (bought through the store stand-in, set to paid here), the servers and locations synced, WireGuard picked. */
    private suspend fun signedInWithAPaidPlan() {
        deviceOnline(ApplicationProvider.getApplicationContext(), server, vpnConsent = true)
        val koin = GlobalContext.get()
        koin.loadModules(listOf(org.koin.dsl.module {
            single<app.vpn2.PingHandler> { object : app.vpn2.PingHandler() { override suspend fun handle(request: Request) = createResult(Response(false)) } }
        }))
        // A paid plan: bought through the store stand-in, signed in with its receipt.
        assertTrue(koin.get<app.usecase.ProductsUseCase>()(app.error.AutoConnectRequest()).await() is app.result2.Success)
        val billing = koin.get<app.catalog.BillingManager>().getService()
        kotlinx.coroutines.withTimeout(5_000) { billing.getFlow().first { it.isNotEmpty() } }
        billingstore.BillingStore.setCashier { true }
        var bought: app.purchase.model.PurchaseLocal? = null
        billing.setOnPurchaseListener("price screen android") { purchase, _ -> bought = purchase }
        billing.purchase(org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).get(), "com.android.veepn.annual.3", "", 0, "price screen android")
        assertTrue(koin.get<app.task.AuthRequest>()(app.task.AuthRequest.Request(bought!!.purchaseToken!!, "com.android.veepn.annual.3")).await() is app.result2.Success)
        koin.get<app.subscription2.SubscriptionGateway>().setSubscriptionSlot(subscription.Slot(isAvailable = true, used = 1, total = 5))
        assertTrue(koin.get<app.vpn2.RefreshServerConfigsUseCase>()(app.vpn2.RefreshServerConfigsUseCase.Request(true)).await() is app.result2.Success)
        assertTrue(koin.get<app.location2.TokenRequestUseCase>().execute(app.location2.TokenRequestUseCase.ForceUpdateRequest(true)).await() is app.result2.Success)
        koin.get<vpnconfig.VpnConfigGateway>().applyProtocol("wg")
        System.setProperty("connect.ping.command", "stubs/bin/ping -c 1 127.0.0.1 ${java.net.URI(server.baseUrl()).port}")
    }

    /** The shown text view under [root] whose text holds [text]. */
    private fun shownText(root: android.view.View, text: String): TextView? = when {
        root is TextView && root.isShown && root.text.contains(text) -> root
        root is android.view.ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { shownText(root.getChildAt(it), text) }
        else -> null
    }

    private lateinit var tv: MainTvActivity

    /** Starts the TV at its intro and taps [button] there. */
    private fun fromTheIntro(button: Int): NavController {
        val navController = startTv(Intent())
        waitFor { navController.currentDestination?.id?.takeIf { it == R.id.introFragment } }
        waitFor { tv.findViewById<android.view.View>(button) }.performClick()
        return navController
    }

    private fun startTv(intent: Intent): NavController {
        tv = startActivity(MainTvActivity::class.java, intent)
        return (tv.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
    }

    /** Waits up to [seconds] of real time: the TV's code exchange runs on its own clock (every 10 s). */
    private fun <T> waitFor(seconds: Int = 60, value: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            value()?.let { return it }
            letRun(1)
        }
        return value() ?: throw AssertionError("not reached in time")
    }

    /** Runs the main looper's clock on by [steps] tenths of a second, each with a little real time for the workers. */
    private fun letRun(steps: Int) = repeat(steps) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}
