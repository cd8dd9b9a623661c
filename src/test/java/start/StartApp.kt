package start

import android.app.Activity
import android.app.UiModeManager
import android.content.res.Configuration
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.fragment.NavHostFragment
import app.navigation2.FeatureNavigator
import com.ralvidor.connect.MainTvActivity
import com.ralvidor.connect.R
import com.ralvidor.connect.Splash
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import mqtt.MqttSettings
import network.rest.RestSettings
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.backend.BackendServer
import testing.stopApp
import java.io.File
import java.net.ServerSocket
import java.util.Properties

/**
 * The start command (README, "Start"): `mvn -B test -Dtest=StartApp`. It starts the backend
 * replacement and an MQTT broker, points the base-URL and broker settings at them, starts the program and writes the picture of
 * the screen it reaches to target/start.png, and on a TV to target/start-tv.png. The plain test run leaves it out (its name is no
 * test's name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() = started("start.png") { activity ->
        // the launch routing has taken the app on from the splash
        val root = GlobalContext.get().get<FeatureNavigator>(named("root"))
        Launcher.settle { root.navController?.currentDestination?.hasRoute(Splash::class) == false }
        activity to root.navController?.currentDestination?.route
    }

    /** On a TV (its UI mode service reports one) the launcher hands over to the TV activity, which goes on from its splash. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun startOnTv() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager::class.java))
            .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        started("start-tv.png", ::tvReached)
    }

    private fun tvReached(main: Activity): Pair<Activity, String?> {
        var handedOver: android.content.Intent? = null
        Launcher.settle(0) {
            handedOver = handedOver ?: shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == MainTvActivity::class.java.name }
            handedOver != null
        }
        val tv = Robolectric.buildActivity(MainTvActivity::class.java, handedOver!!).setup().get()
        val navController = (tv.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        Launcher.settle { navController.currentDestination?.id != R.id.splashFragment }
        return tv to navController.currentDestination?.let { tv.resources.getResourceEntryName(it.id) }
    }

    /** Starts the program against the backend replacement and a broker; [reach] settles it from the launcher activity and names the screen reached. */
    private fun started(picture: String, reach: (Activity) -> Pair<Activity, String?>) {
        // the MQTT broker of the push events, on this machine
        val port = ServerSocket(0).use { it.localPort }
        val broker = Server().apply {
            startServer(MemoryConfig(Properties().apply {
                setProperty("host", "127.0.0.1")
                setProperty("port", port.toString())
                setProperty("allow_anonymous", "true")
                setProperty("persistence_enabled", "false")
            }))
        }
        MqttSettings.brokerUrl = "tcp://127.0.0.1:$port"
        val server = BackendServer(0)
        RestSettings.baseUrl = server.baseUrl()
        val (activity, screen) = reach(Launcher.launch())
        val file = File("target/$picture")
        Launcher.writePng(activity, file)
        println("StartApp: ${activity.javaClass.name} on screen at $screen, picture in ${file.absolutePath}")
        stopApp(server)
        broker.stopServer()
    }
}
