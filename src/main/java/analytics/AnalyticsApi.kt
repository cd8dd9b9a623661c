package analytics

import app.analytics.AnalyticsSender
import logger.AnalyticsLogger

/** The analytics entry point of screens: events through [authService], attribution through [settingsService]. */
interface AnalyticsApi {
    val authService: AnalyticsLogger
    val settingsService: AnalyticsSender

    /** The event logger, as screens and view models call it. */
    fun tracker(): AnalyticsLogger = authService
    fun analytics(): AnalyticsLogger = authService
    fun getAnalyticsTracker(): AnalyticsLogger = authService
}
