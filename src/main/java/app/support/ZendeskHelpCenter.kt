/*
 * Builds help-centre API URLs on the host of the faq_url string, passes each through
 * RestSettings.redirect and fetches it on the IO dispatcher with one OkHttp client. The JSON
 * replies are mapped to HelpArticle values. open only starts HelpCenterActivity.
 */
package app.support

import android.app.Activity
import android.content.Context
import android.content.Intent
import guide.HelpCenterActivity
import com.ralvidor.connect.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.rest.RestSettings
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import support.HelpArticle
import support.HelpCenter
import java.io.IOException

/**
 * The help centre on the support site (the host of the FAQ page): its article service, reached
 * through the base-URL setting like the app's other REST calls.
 */
class ZendeskHelpCenter(context: Context) : HelpCenter {
    /**
     * toHttpUrl throws IllegalArgumentException when the string is not an http or https URL, so
     * construction fails in that case.
     */
    private val site: HttpUrl = context.getString(R.string.faq_url).toHttpUrl()
    private val client = OkHttpClient()

    override fun open(activity: Activity) = activity.startActivity(Intent(activity, HelpCenterActivity::class.java))

    override suspend fun articles(): List<HelpArticle> {
        // A missing key or field throws JSONException, so one malformed article fails the whole
        // list.
        val list = get("articles.json").getJSONArray("articles")
        return (0 until list.length()).map { article(list.getJSONObject(it)) }
    }

    override suspend fun article(id: Long): HelpArticle = article(get("articles/$id.json").getJSONObject("article"))

    private fun article(json: JSONObject) =
        HelpArticle(json.getLong("id"), json.getString("title"), json.getString("body"))

    private suspend fun get(path: String): JSONObject = withContext(Dispatchers.IO) {
        // encodedPath replaces the whole path of faq_url. For example, "articles/42.json" becomes
        // /api/v2/help_center/articles/42.json on the same host.
        val url = RestSettings.redirect(site.newBuilder().encodedPath("/api/v2/help_center/$path").build())
        // use closes the response, whether it succeeds or throws.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("help centre: ${response.code} for $url")
            // A missing body throws NullPointerException here.
            JSONObject(response.body!!.string())
        }
    }
}
