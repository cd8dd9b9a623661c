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
 * LaunchViewModel's routing sends it to the intro graph, and the carousel's Continue moves it on.
 */
@RunWith(RobolectricTestRunner::class)
class SplashToIntroTest {
    private val app = ApplicationProvider.getApplicationContext<VeepnApplication>()

    @get:Rule
    val composeRule = ScreenRule()

    @Test
    fun aFreshInstallGoesFromTheSplashToTheIntroCarousel() {
        composeRule.underApp()
        composeRule.setRootContent()

        composeRule.shows(app.getString(R.string.intro_step_0_title))
        assertTrue(composeRule.navController.currentDestination!!.route!!.startsWith("com.talnovik.presentation.navigation.IntroNavigation.Intro"))
        // The carousel's first action continues to its next page.
        composeRule.onNode(hasText(app.getString(R.string.introFirstAction)).and(hasClickAction())).performClick()
        composeRule.shows(app.getString(R.string.intro_step_1_title))
    }
}
