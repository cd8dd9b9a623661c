/*
 * Gets FileStorage from the Koin module that ScannerModules builds for the application. It checks
 * that writeFile appends or replaces according to its flag, and that it returns the same path for
 * the same folder and name. It also checks that deleteFile removes the file. Koin is stopped after
 * each test so the next one can start it again.
 */
package app.files

import testing.stopAppKoin
import android.app.Application
import app.di13.ScannerModules
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The log files as the debug panel's loggers write them, through the platform module the application loads. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileStorageTest {
    @After
    fun tearDown() {
        stopAppKoin()
    }

    @Test
    fun appendsOrReplacesThenDeletes() = runBlocking {
        val koin = startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(ScannerModules.createScannerModule("com.ralvidor.connect", "3.9.0", "15", 1, "production", 0, Application::class))
        }.koin
        val storage = koin.get<FileStorage>()
        assertEquals("", storage.readFile(""))
        val path = storage.writeFile("logger", "networklogs.txt", true, "\none")
        // A second append to the same folder and name returns the same path as the first.
        assertEquals(path, storage.writeFile("logger", "networklogs.txt", true, "\ntwo"))
        assertEquals("\none\ntwo", storage.readFile(path))
        // With the flag false, the write replaces the whole content instead of adding to it.
        storage.writeFile("logger", "networklogs.txt", false, "all")
        assertEquals("all", storage.readFile(path))
        storage.deleteFile(path)
        assertFalse(storage.getFile(path).exists())
    }
}
