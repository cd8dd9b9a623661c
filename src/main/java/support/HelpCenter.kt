package support

import android.app.Activity

/**
 * The support help centre: its articles, listed and opened one by one, and its screen.
 */
interface HelpCenter {
    fun open(activity: Activity)

    suspend fun articles(): List<HelpArticle>

    suspend fun article(id: Long): HelpArticle
}

/** One help-centre article; [body] is its HTML. */
data class HelpArticle(val id: Long, val title: String, val body: String)
