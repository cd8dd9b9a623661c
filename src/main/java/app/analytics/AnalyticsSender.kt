package app.analytics

import api.ApiResult

/** Sends the attribution parameters of the install to the app's backend. */
interface AnalyticsSender {
    suspend fun sendAppsFlyerParams(): ApiResult<*>
    suspend fun sendFirebaseParams(): ApiResult<*>
}
