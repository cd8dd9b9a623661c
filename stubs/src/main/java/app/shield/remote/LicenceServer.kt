package app.shield.remote

import app.error.ApiError
import app.result2.AppResult
import app.result2.ErrorResult
import shield.ShieldLicence

/**
 * Stand-in for the antivirus (Shield) licence server, which is not rebuilt here: it always refuses,
 * so no licence key is ever handed out and the licence's daily check never passes.
 */
object LicenceServer {
    const val REFUSED = "The licence server refused the request"

    fun fetchLicence(token: String): AppResult<ShieldLicence> = refuse()

    fun refreshSubscription(token: String): AppResult<Unit> = refuse()

    private fun refuse() = ErrorResult(listOf(ApiError(status = 403, code = 403, message = REFUSED)))
}
