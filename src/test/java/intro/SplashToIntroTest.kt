package intro

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ralvidor.connect.R
import com.ralvidor.connect.VeepnApplication
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.ScreenRule

/**
 * A fresh install, under the Application's own modules: the root NavHost starts at the splash,
 * LaunchViewModel's routing sends it to the intro graph; the carousel's Continue moves it on (its
 * third page's leads to sign-in: SignInScreenTest), and its Skip opens the first paywall.
 */
@RunWith(RobolectricTestRunner::class)
class SplashToIntroTest {
    private val app = ApplicationProvider.getApplicationContext<VeepnApplication>()

    @get:Rule
    val composeRule = ScreenRule()

    @Test
    fun aFreshInstallGoesFromTheSplashToTheIntroCarouselWhoseContinueMovesOnAndWhoseSkipOpensThePaywall() {
        composeRule.underApp()
        composeRule.setRootContent()

        composeRule.shows(app.getString(R.string.intro_step_0_title))
        assertTrue(composeRule.navController.currentDestination!!.route!!.startsWith("com.talnovik.presentation.navigation.IntroNavigation.Intro"))
        // The carousel's first action continues to its next page.
        composeRule.onNode(hasText("Continue").and(hasClickAction())).performClick()
        composeRule.shows(app.getString(R.string.intro_step_1_title))
        composeRule.onNode(hasText("Skip").and(hasClickAction())).performClick()
        composeRule.shows(app.getString(R.string.paywall_blur_button))
    }
}
