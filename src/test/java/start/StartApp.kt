package start

import androidx.navigation.NavDestination.Companion.hasRoute
import app.navigation2.FeatureNavigator
import com.ralvidor.connect.Splash
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import mqtt.MqttSettings
import network.rest.RestSettings
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.backend.BackendServer
import java.io.File
import java.net.ServerSocket
import java.util.Properties

/**
 * The start command (README, "Start"): `mvn -B test -Dtest=StartApp`. It starts the backend
 * replacement and an MQTT broker, points the base-URL and broker settings at them, starts the program and writes the picture of
 * the screen it reaches to target/start.png. The plain test run leaves it out (its name is no
 * test's name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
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
        BackendServer(0).use { server ->
            RestSettings.baseUrl = server.baseUrl()
            val activity = Launcher.launch()
            // the launch routing has taken the app on from the splash
            val root = GlobalContext.get().get<FeatureNavigator>(named("root"))
            Launcher.settle { root.navController?.currentDestination?.hasRoute(Splash::class) == false }
            val file = File("target/start.png")
            Launcher.writePng(activity, file)
            println("StartApp: ${activity.javaClass.name} on screen at ${root.navController?.currentDestination?.route}, picture in ${file.absolutePath}")
        }
        broker.stopServer()
    }
}
