package start

import network.rest.RestSettings
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.backend.BackendServer
import java.io.File

/**
 * The start command (README, "Start"): `mvn -B test -Dtest=StartApp`. It starts the backend
 * replacement, points the base-URL setting at it, starts the program and writes the picture of
 * the screen it reaches to target/start.png. The plain test run leaves it out (its name is no
 * test's name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        BackendServer(0).use { server ->
            RestSettings.baseUrl = server.baseUrl()
            val activity = Launcher.launch()
            Launcher.settle()
            val file = File("target/start.png")
            Launcher.writePng(activity, file)
            println("StartApp: ${activity.javaClass.name} on screen, picture in ${file.absolutePath}")
        }
    }
}
