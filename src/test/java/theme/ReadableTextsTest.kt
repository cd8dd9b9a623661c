package theme

import android.app.Application
import android.app.UiModeManager
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.runComposeUiTest
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import app.dialog.createPaymentFailedDialog
import app.res.AntivirusColors
import app.ui.interactive.InteractiveElements
import locals.LocalAppTheme
import com.ralvidor.connect.MainTvActivity
import com.ralvidor.connect.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.backend.BackendServer
import testing.appKoin
import testing.deviceOnline
import testing.startActivity
import testing.stopApp
import themes.CustomAppTheme
import themes.DefaultAppTheme
import themes.LightTheme
import themes.NightTheme
import themes.OldTheme
import java.time.Duration

/**
 * Texts read against what is behind them, in every theme that the app offers, and the TV's menu
 * labels fit its 960x540 dp screen. A contrast under 3:1 (the floor for large text) counts as unreadable.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReadableTextsTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    private fun contrast(text: Int, behind: Int) = contrast(Color(context.getColor(text)), Color(context.getColor(behind)))

    private fun contrast(a: Color, b: Color): Double {
        val (dark, light) = listOf(a.luminance(), b.luminance()).sorted()
        return (light + 0.05) / (dark + 0.05)
    }

    /** Each pair is a text's colour and what the screen draws behind it, as the screens name their roles. */
    @Test
    @Config(application = Application::class)
    fun thePhoneScreensTextsReadInEveryTheme() {
        val unreadable = listOf(OldTheme(), LightTheme(), NightTheme()).flatMap { theme ->
            val green = Color.Green
            val pairs = mutableMapOf(
                // SearchView: the typed text on the field
                "search text" to contrast(theme.textColor(), theme.contentColor()),
                // AppSettingsScreen's version button, on the screen
                "version label" to contrast(theme.onAccentColor, theme.backgroundColor),
                // the failed-purchase sheet's Contact us, on its green button (the sheet draws the night theme as the default one)
                "Contact us" to contrast(Color(context.getColor((if (theme is CustomAppTheme) DefaultAppTheme() else theme).buttonText)), green),
                // the battery-optimisation card's Turn off, on its green button
                "Turn off" to contrast(Color(context.getColor(theme.buttonText)), green),
            )
            // the battery-optimisation card: the default theme draws it on the primary background, the others on the secondary
            if (theme is DefaultAppTheme) {
                pairs["card title"] = contrast(theme.titleColor(), theme.primaryBackground())
                pairs["card message"] = contrast(theme.primaryTextColor(), theme.primaryBackground())
                pairs["Close forever"] = contrast(green, Color(context.getColor(theme.primaryBackground())))
            } else {
                pairs["card title"] = contrast(AntivirusColors.dialogTitle, theme.secondaryBackground())
                pairs["card message"] = contrast(theme.secondaryTextColor(), theme.secondaryBackground())
                pairs["Close forever"] = contrast(AntivirusColors.dialogAction, theme.secondaryBackground())
            }
            pairs.filterValues { it < 3.0 }.map { (text, ratio) -> "$text in ${theme.javaClass.simpleName}: %.2f".format(ratio) }
        }
        assertEquals(emptyList<String>(), unreadable)
    }

    /**
     * As drawn in every theme: the radio buttons of the debug panel's Subscription, Shield subscription and Remote configs
     * plates on the screen's background (3:1, not text), and the failed-purchase sheet's Try again on its button (4.5:1).
     */
    @OptIn(ExperimentalTestApi::class)
    @Test
    @Config(application = Application::class, qualifiers = "xxhdpi")
    fun theDebugPanelsRadioButtonsAndTheFailedPurchaseSheetsTryAgainReadAsDrawn() {
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        val unreadable = listOf(OldTheme(), LightTheme(), NightTheme()).flatMap { theme ->
            fun drawn(content: @Composable () -> Unit, node: SemanticsMatcher, floor: Double, name: String): List<String> {
                var ratio = 0.0
                runComposeUiTest {
                    setContent { CompositionLocalProvider(LocalAppTheme provides theme, content = content) }
                    ratio = drawnContrast(drawnPicture(onNode(node, useUnmergedTree = true).fetchSemanticsNode()))
                }
                return if (ratio < floor) listOf("$name in ${theme.javaClass.simpleName}: %.2f".format(ratio)) else emptyList()
            }
            drawn({
                Column(Modifier.background(colorResource(theme.backgroundColorRes()))) {
                    InteractiveElements.textAndRadioButtonPlate("Plan 3", true, theme = theme) {}
                }
            }, isSelectable(), 3.0, "radio button") +
                drawn({ createPaymentFailedDialog(emptyMap()) }, hasText(context.getString(R.string.general_tryAgain)), 4.5, "Try again")
        }
        assertEquals(emptyList<String>(), unreadable)
    }

    /** What the window of [node] draws within the node's bounds. */
    private fun drawnPicture(node: SemanticsNode): Bitmap {
        val view = (node.root as ViewRootForTest).view
        val window = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        val bounds = node.boundsInRoot
        return Bitmap.createBitmap(window, bounds.left.toInt(), bounds.top.toInt(), bounds.width.toInt(), bounds.height.toInt())
    }

    /** The contrast of the colour that stands out most in [picture] against the one most of it shows (what is behind). */
    private fun drawnContrast(picture: Bitmap): Double {
        val pixels = IntArray(picture.width * picture.height).also { picture.getPixels(it, 0, picture.width, 0, 0, picture.width, picture.height) }
        val behind = Color(pixels.toList().groupingBy { it }.eachCount().maxBy { it.value }.key)
        return pixels.maxOf { contrast(Color(it), behind) }
    }

    /** A signed-in account without a plan on the TV: the menu's labels and UPGRADE on one uncut line, its account and location texts readable on the window. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun theTvMenusLabelsFitAndItsTextsReadOnTheWindow() {
        val server = BackendServer(0)
        try {
            shadowOf(context.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
            deviceOnline(context, server)
            appKoin()
            val tv = startActivity(MainTvActivity::class.java)
            val navController = (tv.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
            // a new user signs up from the intro
            waitUntil { navController.currentDestination?.id == R.id.introFragment }
            tv.findViewById<View>(R.id.signUpButton)!!.performClick()
            until { tv.findViewById<TextView>(R.id.passwordInput) }.text = "secret-pass"
            tv.findViewById<TextView>(R.id.emailInput)!!.text = "walker9@example.org"
            tv.findViewById<View>(R.id.signUpButton)!!.performClick()
            waitUntil { navController.currentDestination?.id == R.id.mainFragment && tv.findViewById<View>(R.id.banner)?.isShown == true }
            val cut = listOf(R.id.menuVpnText, R.id.menuLocationText, R.id.menuSettingsText, R.id.menuSubscriptionText, R.id.menuMyAccountText, R.id.bannerButton)
                .map { tv.findViewById<TextView>(it)!! }
                .filter { it.layout.lineCount != 1 || it.layout.getEllipsisCount(0) > 0 || it.layout.getLineWidth(0) > it.width - it.totalPaddingLeft - it.totalPaddingRight }
                .map { it.text.toString() }
            assertEquals(emptyList<String>(), cut)

            val window = R.color.tv_window_background
            tv.findViewById<View>(R.id.menuMyAccountContainer)!!.performClick()
            val email = until { shownTexts(tv.window.decorView).firstOrNull { it.text.contains("walker9@example.org") } }
            val noPlan = tv.findViewById<TextView>(R.id.noPlanTitle)!!
            tv.findViewById<View>(R.id.menuLocationContainer)!!.performClick()
            val location = until { shownTexts(tv.window.decorView).firstOrNull { it.text.contains("Frankfurt") } }
            val unreadable = listOf(email, noPlan, location).filter { contrast(Color(it.currentTextColor), Color(context.getColor(window))) < 3.0 }.map { it.text.toString() }
            assertEquals(emptyList<String>(), unreadable)
        } finally {
            // the menu host keeps the last menu in its companion, as a process does
            com.main.tv.main.MainFragment.currentMenuType = com.main.tv.data.enums.MenuType.VPN
            stopApp(server)
        }
    }

    private fun shownTexts(root: View): List<TextView> = when {
        root is TextView && root.isShown -> listOf(root)
        root is ViewGroup -> (0 until root.childCount).flatMap { shownTexts(root.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <T : Any> until(value: () -> T?): T {
        repeat(600) {
            value()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        return value() ?: throw AssertionError("not reached in time")
    }

    private fun waitUntil(condition: () -> Boolean) = until { true.takeIf { condition() } }
}
