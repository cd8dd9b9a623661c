package support

/**
 * The support help centre: its articles, listed and opened one by one.
 */
interface HelpCenter {
    suspend fun articles(): List<HelpArticle>

    suspend fun article(id: Long): HelpArticle
}

/** One help-centre article; [body] is its HTML. */
data class HelpArticle(val id: Long, val title: String, val body: String)
