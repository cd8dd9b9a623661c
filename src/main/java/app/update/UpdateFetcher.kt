package app.update

import app.result2.AppResult

/** Kotlin form of UpdateFetcher.java: asks for the latest version of the app. */
interface UpdateFetcher {
    suspend fun fetchUpdate(): AppResult<UpdateInfo>
}
