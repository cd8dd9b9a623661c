package start

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Starts the program as the device would: the Application that the manifest names (Robolectric
 * creates it), then the manifest's launcher activity, and lets the main looper and the app's
 * background work run until the screen settles.
 */
object Launcher {
    fun launch(): Activity {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Runs the main looper and gives the app's other threads time, for about [seconds], then on
     * until [settled] holds (at most half a minute in all).
     */
    fun settle(seconds: Long = 5, settled: () -> Boolean = { true }) {
        var ticks = 0
        while (ticks < seconds * 10 || (ticks < 300 && !settled())) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            ticks++
        }
    }

    /** Draws the activity's window into a PNG file. */
    fun writePng(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
