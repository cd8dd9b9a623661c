/*
 * A closed set of wait-time label variants. Each variant holds its own numeric bounds and tags
 * itself with a WaitTimeLabelType constant through the shared type field. Within and About
 * variants carry one upper bound, and the Range variants carry a lower and an upper bound. As data
 * classes, they compare equal when their values match.
 */
package zendesk.ui.android.conversation.waittimebanner

import uikit.WaitTimeLabelType

/**
 * type is a plain Int constant, so callers can branch on it without matching on the subclass.
 */
public sealed class WaitTimeLabel(public val type: Int) {
    /**
     * minute defaults to 1, so WithinMinute() equals WithinMinute(1).
     */
    public data class WithinMinute(public val minute: Int = 1) : WaitTimeLabel(WaitTimeLabelType.WITHIN_MINUTE)

    public data class WithinDays(public val upperDays: Int) : WaitTimeLabel(WaitTimeLabelType.WITHIN_DAYS)

    public data class WithinHours(public val upperHours: Int) : WaitTimeLabel(WaitTimeLabelType.WITHIN_HOURS)

    public data class WithinMinutes(public val upperMinutes: Int) : WaitTimeLabel(WaitTimeLabelType.WITHIN_MINUTES)

    public data class AboutHours(public val upperHours: Int) : WaitTimeLabel(WaitTimeLabelType.ABOUT_HOURS)

    public data class AboutDays(public val upperDays: Int) : WaitTimeLabel(WaitTimeLabelType.ABOUT_DAYS)

    public data class AboutMinute(val minute: Int = 1) : WaitTimeLabel(WaitTimeLabelType.ABOUT_MINUTE)

    public data class AboutMinutes(val upperMinutes: Int) : WaitTimeLabel(WaitTimeLabelType.ABOUT_MINUTES)

    /**
     * Holds both ends of the span, for example lowerMinutes 5 and upperMinutes 10.
     */
    public data class MinuteRange(public val lowerMinutes: Int, public val upperMinutes: Int) : WaitTimeLabel(WaitTimeLabelType.MINUTE_RANGE)

    public data class DailyRange(public val lowerDays: Int, public val upperDays: Int) : WaitTimeLabel(WaitTimeLabelType.DAILY_RANGE)

    public data class HourlyRange(public val lowerHours: Int, public val upperHours: Int) : WaitTimeLabel(WaitTimeLabelType.HOURLY_RANGE)
}
