package cancelflow

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import app.navigation2.NavTypeProvider
import com.constant.NavigationType
import androidx.test.core.app.ApplicationProvider
import com.ralvidor.connect.R
import com.ralvidor.connect.VeepnApplication
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import oz.CancelFlowRouteProvider
import testing.ScreenRule

/**
 * Under the Application's modules, the subscription graph's screens in the root NavHost: the cancel
 * flow (are-you-sure, a reason, the feedback step with no discount offered, then the last step,
 * which opens the store's subscriptions page) and the animation after the switch to the trial.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CancelFlowScreensTest {
    private val app = ApplicationProvider.getApplicationContext<VeepnApplication>()

    @get:Rule
    val composeRule = ScreenRule()

    /** The app's root host; the launch's routing first takes a fresh install to the intro, and [route] opens over it. */
    private fun open(route: (CancelFlowRouteProvider) -> NavTypeProvider) {
        val koin = composeRule.underApp()
        composeRule.setRootContent()
        composeRule.shows(app.getString(R.string.intro_step_0_title))
        composeRule.runOnIdle { composeRule.navigator.navigate(route(koin.get()).route()) }
    }

    @Test
    fun theSwitchToTrialAnimationPlaysThenOpensTheBottomBarInPlaceOfTheWholeStack() {
        open { it.switchAnimationScreenNavType(NavigationType.MAIN.name) }
        composeRule.shows(app.getString(R.string.switch_animation_title))
        composeRule.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            composeRule.navController.currentDestination?.route?.startsWith("com.renbelio.BottomNavigationApiImpl.Holder") == true
        }
        assertEquals(null, composeRule.navController.previousBackStackEntry)
    }

    @Test
    fun theCancelFlowRunsFromAreYouSureThroughAReasonAndTheFeedbackToTheStoresSubscriptionsPage() {
        open { it.firstCancelFlowNavType() }

        composeRule.shows(app.getString(R.string.cancel_flow_title))
        composeRule.onNode(hasText(app.getString(R.string.cancel_flow_continue_cancel))).performClick()
        composeRule.shows(app.getString(R.string.cancel_reasons_heading))
        composeRule.onNode(hasText(app.getString(R.string.cancel_reason2_title))).performClick()
        composeRule.onNode(hasText(app.getString(R.string.cancel_flow_continue)).and(hasClickAction())).performClick()
        composeRule.shows(app.getString(R.string.cancel_feedback_title))
        composeRule.onNode(hasText(app.getString(R.string.cancel_flow_continue)).and(hasClickAction())).performClick()
        composeRule.shows(app.getString(R.string.cancel_sorry_title))
        composeRule.onNode(hasText(app.getString(R.string.cancel_sorry_action))).performClick()
        val storePage = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, storePage.action)
        assertEquals("https://play.google.com/store/account/subscriptions?package=${app.packageName}", storePage.dataString)
    }
}
