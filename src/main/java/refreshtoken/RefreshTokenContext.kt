/*
 * Merges concurrent token refreshes: callers that arrive while a fetch is in flight await the same
 * Deferred instead of starting another. Reads and writes of job happen on one dedicated thread,
 * and the fetch itself runs in GlobalScope.
 */
package refreshtoken

import api.ApiResult
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.newSingleThreadContext
import org.koin.core.component.KoinComponent
import token.TokenInfo
import tokenstore.TokenRepositoryApi

class RefreshTokenContext(
    private val tokenRepositoryApi: TokenRepositoryApi
) : KoinComponent {

    private val tag = RefreshTokenContext::class.java.simpleName
    private val scope = newSingleThreadContext("RefreshTokenContext")
    val refreshing = AtomicBoolean(false)

    @Volatile
    private var job: Deferred<ApiResult<TokenInfo>>? = null

    val isRefreshing get() = refreshing.get()

    // Runs on a single thread so that concurrent callers share one in-flight refresh.
    suspend fun refresh(
        token: String,
        data: RefreshTokenRequestData
    ) : ApiResult<TokenInfo> {
        // Set before switching threads, so isRefreshing already reads true while this caller waits
        // for the dispatcher.
        refreshing.set(true)

        return coroutineScope {
            async(scope) {
                ensureRefreshing(token, data)

                // A caller that joins an existing job has its own token and data ignored.
                val current = job!!
                try {
                    current.await()
                } finally {
                    // The first caller to resume clears the state, whether the fetch succeeded or
                    // threw; the identity check stops a later caller from clearing a newer job.
                    if (job === current) {
                        job = null
                        refreshing.set(false)
                    }
                }
            }.await()
        }
    }

    private fun ensureRefreshing(
        token: String,
        data: RefreshTokenRequestData
    ) {
        if (job == null) {
            launchRefresh(token, data)
        }
    }

    private fun launchRefresh(
        token: String,
        data: RefreshTokenRequestData
    ) {
        job = GlobalScope.async {
            tokenRepositoryApi.fetchTokenInfo(token, data)
        }
    }

}
