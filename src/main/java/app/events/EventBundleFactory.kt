/*
 * Builds the Android Bundle that describes a batch of app events for one application, holding the
 * event type and app id. For the custom-events type it also serialises the eligible events into a
 * JSON array string. Eligibility depends on each event's checksum and on the app's
 * restricted-data-processing setting, read from AppSettingsManager.
 */
package app.events

import android.os.Bundle
import app.analytics.deprecation.DeprecatedParamFilter
import app.internal.AppSettingsManager
import app.internal.Logger
import org.json.JSONArray
import app.model.AppEvent

object EventBundleFactory {
    private val TAG = AppEventsLogger::class.java.simpleName

    @JvmStatic
    fun buildEventBundle(
        eventType: AppEventsLogger.AppEventType,
        applicationId: String,
        appEvents: List<AppEvent>
    ): Bundle? {
        val eventBundle = Bundle()
        eventBundle.putString(
            "event",
            eventType.toString()
        )
        eventBundle.putString(
            "app_id",
            applicationId
        )

        // Only the custom-events type gets a "custom_events" entry; any other type returns a
        // bundle holding just "event" and "app_id".
        if (AppEventsLogger.AppEventType.CUSTOM_APP_EVENTS == eventType) {
            val jsonArray = buildCustomEventsArray(
                appEvents,
                applicationId
            )
            // Returning null here tells the caller there is nothing to send when every event was
            // filtered out or the input list was empty.
            if (jsonArray.length() == 0) {
                return null
            }
            eventBundle.putString(
                "custom_events",
                jsonArray.toString()
            )
        }

        return eventBundle
    }


    private fun buildCustomEventsArray(
        events: List<AppEvent>,
        applicationId: String
    ): JSONArray {
        val result = JSONArray()
        // The deprecation filter gets a mutable copy, so any removal it makes never changes the
        // caller's list.
        val currentProcessingList : MutableList<AppEvent> = mutableListOf(*events.toTypedArray())
        DeprecatedParamFilter.removeDeprecatedEvents(currentProcessingList)
        val limitEventUsage = isDataProcessingRestricted(applicationId)
        for (event in currentProcessingList) {
            // Events whose checksum fails are logged and dropped, whatever their restriction
            // state.
            if (!event.isChecksumValid()) {
                Logger.logWarning(
                    TAG, "Event with invalid checksum: $event"
                )
                continue
            } else if (!event.isRestricted() ||
                (event.isRestricted() && limitEventUsage)
            ) {
                result.put(event.toJson())
            }
        }
        return result
    }

    /**
     * Returns whether data processing is restricted for a particular app.
     *
     * @param applicationId  the id of the app whose settings are checked.
     * @return whether data processing is restricted.
     */
    private fun isDataProcessingRestricted(applicationId: String): Boolean {
        val appSettings = AppSettingsManager.getAppSettings(applicationId, false)
        // When no settings are available for the app, processing is treated as unrestricted
        // (false).
        return appSettings?.isRestrictedDataProcessing() ?: false
    }
}
