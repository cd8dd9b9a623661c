package analytics

import app.analytics.AnalyticsSender
import logger.AnalyticsLogger

/** The analytics entry point of screens: events through [authService], attribution through [settingsService]. */
interface AnalyticsApi {
    val authService: AnalyticsLogger
    val settingsService: AnalyticsSender
}
