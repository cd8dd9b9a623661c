/*
 * Supplies both AnalyticsApi members by resolving an AnalyticsLogger and an AnalyticsSender from
 * Koin lazily, on first access.
 */
package app.di7

import analytics.AnalyticsApi
import logger.AnalyticsLogger
import app.analytics.AnalyticsSender
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ServiceLocator : AnalyticsApi, KoinComponent {
    override val authService: AnalyticsLogger by inject()
    override val settingsService: AnalyticsSender by inject()
}
