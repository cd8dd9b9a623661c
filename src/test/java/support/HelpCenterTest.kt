package support

import androidx.test.core.app.ApplicationProvider
import com.ralvidor.connect.VeepnApplication
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer
import testing.appKoin
import testing.deviceOnline
import testing.stopApp

/** The Application's help centre lists the articles that the backend replacement's data file holds and opens one. */
@RunWith(RobolectricTestRunner::class)
class HelpCenterTest {
    private val server = BackendServer(0)

    @After
    fun tearDown() = stopApp(server)

    @Test
    fun listsTheArticlesAndOpensOne() = runBlocking {
        deviceOnline(ApplicationProvider.getApplicationContext<VeepnApplication>(), server)
        val helpCenter = appKoin().get<HelpCenter>()
        val articles = helpCenter.articles()
        assertEquals(listOf("How do I connect?", "Why is my connection slow?", "How do I restore my purchase?"), articles.map { it.title })
        val opened = helpCenter.article(articles[1].id)
        assertEquals("Why is my connection slow?", opened.title)
        assertTrue(opened.body.contains("closer to you"))
    }
}
