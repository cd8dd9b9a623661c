package testing

import android.content.ComponentName
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import app.navigation2.FeatureNavigatorViewModel
import java.time.Duration
import navhost.AppNavHost
import network.rest.RestSettings
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.koin.androidx.compose.koinViewModel
import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.robolectric.Shadows.shadowOf
import settingsapi.SettingsNavigationApi
import stubs.backend.BackendServer

/**
 * A screen test's compose rule. Its host activity is a library one, so it is registered before the
 * rule starts it. A test under the Application's own modules starts with [underApp]; the rule then
 * ends it through [stopApp], once the activity is closed.
 */
class ScreenRule private constructor(private val compose: ComposeContentTestRule) : ComposeContentTestRule by compose {
    constructor() : this(createComposeRule())

    private val backend = lazy { BackendServer(0) }

    /** The backend replacement that [underApp] starts. */
    val server by backend
    lateinit var navController: NavHostController
    lateinit var navigator: FeatureNavigatorViewModel

    override fun apply(base: Statement, description: Description): Statement = object : Statement() {
        override fun evaluate() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
            try {
                compose.apply(base, description).evaluate()
            } finally {
                if (backend.isInitialized()) stopApp(server)
            }
        }
    }

    /** The Application's Koin as [appKoin] gives it, its REST layer pointed at a new backend replacement [server]. */
    fun underApp(token: String? = null, more: Module.() -> Unit = {}): Koin {
        RestSettings.baseUrl = server.baseUrl()
        return appKoin(token, more)
    }

    /** The content as MainActivity joins it: the root navigator's commands drive a new [navController], in the NavHost that [host] draws. */
    fun setRootContent(host: @Composable (NavHostController) -> Unit = { AppNavHost(it) }) = setContent {
        navController = rememberNavController()
        navigator = koinViewModel(qualifier = named("root"))
        LaunchedEffect(navController) { navigator.handleCommands(navController) }
        host(navController)
    }

    /** Waits until [condition] holds; the app's work posted to the main looper runs, its clock moved on. */
    fun until(condition: () -> Boolean) = waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        condition()
    }

    /** Waits until [text] shows. */
    fun shows(text: String) = until { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** Taps the first clickable node with [text] once it shows. */
    fun tap(text: String) {
        shows(text)
        onAllNodes(hasText(text).and(hasClickAction()))[0].performClick()
    }

    /** The settings tab's root (where Help is) in the root NavHost, under the Application's modules, online with [server]. */
    fun openSettingsRoot() {
        deviceOnline(ApplicationProvider.getApplicationContext(), server)
        val koin = underApp()
        setRootContent { navController ->
            LaunchedEffect(navController) { navController.navigate(koin.get<SettingsNavigationApi>().rootSettingsDestination().route()) }
            AppNavHost(navController)
        }
    }
}
