package products

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import com.ralvidor.connect.MainActivity
import com.ralvidor.connect.R
import logger.AnalyticsLogger
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.children
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import basesubscription.BaseSubscriptionGateway
import cloaking.CloakingGateway
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import app.auth.SignUpInteractor
import app.result2.Success
import org.junit.Assert.assertTrue
import org.junit.Assert.assertEquals
import billingstore.BillingStore
import kotlinx.coroutines.flow.first
import testing.SilentAnalytics
import testing.appKoin
import testing.deviceOnline
import testing.playServicesOn
import testing.signUp
import testing.signUpInApp
import testing.startActivity
import testing.AppStartTest

/**
 * The products tab from the program's start, under the Application's modules: MainActivity's
 * intro, the first paywall's "Continue with limits", the bottom bar's products tab with its
 * add-ons, each opening its feature.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ProductsTabTest : AppStartTest() {
    private fun gone(text: String) = until { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    private fun webView(): WebView? {
        fun find(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }
        return ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).firstNotNullOfOrNull { find(it.window.decorView) }
    }

    /** From the start to the products tab; with [signedIn], a new account on the backend replacement is signed in. */
    private fun toProductsTab(signedIn: Boolean = false) {
        deviceOnline(app, server)
        // The analytics services are outside the app.
        GlobalContext.get().loadModules(listOf(module { single<AnalyticsLogger> { SilentAnalytics } }))
        if (signedIn) appKoin(signUp(server))
        startActivity(MainActivity::class.java)
        tap(text(R.string.introSecondAction))
        tap(text(R.string.paywall_blur_button))
        tap(text(R.string.bottom_bar_products))
    }

    @Test
    fun theProductsTabListsTheAddOns() {
        toProductsTab()
        for (title in listOf(R.string.products_antivirus_title, R.string.products_breach_title, R.string.products_gps_title, R.string.products_chat_title)) {
            shows(text(title))
        }
        // Breach alert is new until the user opens it once.
        shows(text(R.string.products_state_new))
        tap(text(R.string.products_breach_title))
        gone(text(R.string.products_state_new))
    }

    @Test
    fun breachAlertWithoutThePlanShowsItsPaywallWhosePurchaseTheStoreAnswersUnpaid() {
        signUp(server, "kim@example.com")
        toProductsTab()
        tap(text(R.string.products_breach_title))
        shows(text(R.string.breach_alert_card_title))
        // Signed out, the purchase asks to sign in first.
        tap(text(R.string.breach_alert_subscribe))
        tap(text(R.string.sign_in))
        shows(text(R.string.forgot_password))
        compose.onNode(hasSetTextAction().and(hasText(text(R.string.email)))).performTextInput("kim@example.com")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("password1")
        tap(text(R.string.sign_in))
        // Signed in, back on the bottom bar.
        tap(text(R.string.bottom_bar_products))
        tap(text(R.string.products_breach_title))
        tap(text(R.string.breach_alert_subscribe))
        shows(text(R.string.purchaseFailed_title))
    }

    @Test
    fun breachAlertBoughtOnItsPaywallOpensItsContentPage() {
        playServicesOn(app)
        toProductsTab()
        signUpInApp()
        tap(text(R.string.products_breach_title))
        val asked = mutableListOf<String>()
        // The store paid here (until the backend replacement has verified the purchase with it).
        BillingStore.setCashier { asked += it; true }
        try {
            tap(text(R.string.breach_alert_subscribe))
            until {
                webView()?.let { shadowOf(it).lastLoadedUrl }.orEmpty().contains("route=" + text(R.string.breach_alert_web_path))
            }
        } finally {
            BillingStore.setCashier(null)
        }
        assertEquals(listOf("com.android.veepn.annual.2"), asked)
    }

    /**
     * Opens the AI chat's paywall (the launch loaded the catalogue: [playServicesOn]) and buys its
     * plan there, the store answering as [paid]; the products that the store was asked for.
     */
    private fun buyAiChat(paid: Boolean): List<String> {
        tap(text(R.string.products_chat_title))
        shows(text(R.string.ai_chat_premium_benefit_1))
        val asked = mutableListOf<String>()
        BillingStore.setCashier { asked += it; paid }
        tap(text(R.string.ai_chat_premium_button))
        return asked
    }

    /** Signs in as the app signs in with Google, and waits for the subscriptions' load that follows. */
    private fun signInWithGoogle() {
        val koin = GlobalContext.get()
        runBlocking {
            assertTrue(koin.get<SignUpInteractor>()(SignUpInteractor.GoogleRequest("ada@example.com")).await() is Success)
            withTimeout(60_000) { koin.get<BaseSubscriptionGateway>().observeLastSyncTime().first { it != null } }
        }
    }

    @Test
    fun aiChatWithoutThePlanShowsItsPaywallWhosePurchaseTheStoreAnswersUnpaid() {
        playServicesOn(app)
        toProductsTab(signedIn = true)
        try {
            val asked = buyAiChat(paid = false)
            shows(text(R.string.purchaseFailed_title))
            assertEquals(listOf("com.android.veepn.annual.2"), asked)
            shows(text(R.string.ai_chat_premium_benefit_1))
        } finally {
            BillingStore.setCashier(null)
        }
    }

    @Test
    fun aiChatBoughtOnItsPaywallSendsMessagesAndShowsTheRepliesAndTheHistory() {
        playServicesOn(app)
        toProductsTab()
        // Signed in as the app signs in: the subscriptions' load that follows brings the chat user.
        signInWithGoogle()
        try {
            // The plan's purchase, which the store takes and the backend replacement verifies.
            assertEquals(listOf("com.android.veepn.annual.2"), buyAiChat(paid = true))
            shows(text(R.string.ai_chat_send))
            val chat = mapOf(
                "How far is the moon" to "You wrote 5 words (19 characters), beginning with \"How\" and ending with \"moon\".",
                "And the sun" to "You wrote 3 words (11 characters), beginning with \"And\" and ending with \"sun\".",
            )
            chat.forEach { (message, reply) ->
                compose.onNode(hasSetTextAction()).performTextInput(message)
                tap(text(R.string.ai_chat_send))
                shows(reply)
            }
            // Opened again, the chat loads them all from the chat server's history: oldest first,
            // each reply under its message.
            tap(text(R.string.bottom_bar_products))
            gone(chat.keys.first())
            tap(text(R.string.products_chat_title))
            val shown = chat.flatMap { listOf(it.key, it.value) }
            shown.forEach { shows(it) }
            val tops = shown.map { compose.onAllNodes(hasText(it)).fetchSemanticsNodes().single().boundsInRoot.top }
            assertEquals(tops.sorted(), tops)
        } finally {
            BillingStore.setCashier(null)
        }
    }

    @Test
    fun aiChatWhoseDeleteFailsGoesBackToTheProductsOnceItsErrorIsClosed() {
        playServicesOn(app)
        toProductsTab()
        signInWithGoogle()
        try {
            buyAiChat(paid = true)
            shows(text(R.string.ai_chat_send))
            // The chat server is gone: the delete fails, and closing its error closes the chat.
            server.close()
            tap(text(R.string.ai_chat_delete))
            shows(text(R.string.error_dialog_title))
            compose.onAllNodes(hasClickAction().and(hasAnyAncestor(isDialog())))[0].performClick()
            shows(text(R.string.products_antivirus_title))
        } finally {
            BillingStore.setCashier(null)
        }
    }

    @Test
    fun theProBasicTestsShieldPurchaseInMyAccountShowsThePaywallWhosePurchaseTheStoreAnswersUnpaid() {
        toProductsTab()
        // Signed in as the app signs in; the subscriptions' load brings the Shield's (unpaid) plan.
        signInWithGoogle()
        // The pro/basic test's group that the remote config gives.
        runBlocking { GlobalContext.get().get<CloakingGateway>().setProBasicTestGroup("vee_pro_basic_test1") }
        tap(text(R.string.bottom_bar_settings))
        tap("ada@example.com")
        tap(text(R.string.shield_plate_default_button))
        shows(text(R.string.premium_screen_title))
        // The links under the button ask support about each plan: the e-mail to support with the
        // plan's title and question.
        for ((title, question) in listOf(R.string.monthly_plan_support_title to R.string.monthly_plan_support_description,
                R.string.yearly_plan_support_title to R.string.yearly_plan_support_description)) {
            tap(text(title))
            mailsSupport(title, question)
        }
        compose.onAllNodes(hasText("a week", substring = true).and(hasClickAction()))[0].performClick()
        shows(text(R.string.purchaseFailed_title))
    }
}
