/*
 * Filters analytics data against a deprecation config read from app settings. enable() switches
 * filtering on and loads the config into two shared collections. After that,
 * removeDeprecatedParams strips listed keys from a parameter map and removeDeprecatedEvents drops
 * whole events by name. Until enable() has run, both filters return without changing anything.
 */
package app.analytics.deprecation

import common.AppSettingsManager
import common.Logger
import events.AppEvent
import org.json.JSONObject
import net.norsalio.InitCheck

object DeprecatedParamFilter {
    private var enabled = false
    private val deprecatedParamsByEvent = ArrayList<DeprecatedEventParams>()
    private val deprecatedEvents = HashSet<String>()

    @JvmStatic
    fun enable() {
        enabled = true
        loadDeprecatedConfig()
    }

    // Each key of the config is an event name; its value marks either the whole event
    // or some of its parameters as deprecated.
    @Synchronized
    private fun loadDeprecatedConfig() {
        // Any exception is swallowed, so a key whose value is not an object can leave the lists
        // only partly filled.
        try {
            var settings = AppSettingsManager.queryAppSettings(InitCheck.getApplicationId(), false)
            if (settings == null) {
                return
            }

            val jSONObject = settings.eventConfigJson?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }

            // A missing or empty config string returns before the clear below, so earlier entries
            // stay in place.
            if (jSONObject == null) {
                return
            }

            deprecatedParamsByEvent.clear()
            val keys = jSONObject.keys()
            while (keys.hasNext()) {
                val eventName = keys.next()
                val eventConfig = jSONObject.getJSONObject(eventName)
                if (eventConfig != null) {
                    // optBoolean yields false when the flag is missing. An event that is not
                    // deprecated but has no deprecated_param array still gets an entry with an
                    // empty list.
                    val isDeprecatedEvent = eventConfig.optBoolean("is_deprecated_event")
                    if (isDeprecatedEvent) {
                        deprecatedEvents.add(eventName)
                    } else {
                        val jSONArray = eventConfig.optJSONArray("deprecated_param")
                        val deprecatedParams: ArrayList<String> = ArrayList()
                        val eventParams = DeprecatedEventParams(eventName, deprecatedParams)
                        if (jSONArray != null) {
                            eventParams.deprecatedParams = Logger.jsonArrayToList(
                                jSONArray
                            )
                        }
                        deprecatedParamsByEvent.add(eventParams)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    class DeprecatedEventParams(val eventName: String, var deprecatedParams: List<String>)

    @JvmStatic
    fun removeDeprecatedParams(parameters: MutableMap<String?, Any?>, eventName: String) {
        if (!enabled) {
            return
        }
        /**
         * Keys are copied first so that removing entries from parameters does not disturb this
         * iteration.
         */
        val keys: MutableList<String?> = ArrayList(
            parameters.keys
        )

        /**
         * Iterating over a snapshot keeps the loop independent of later changes to the shared
         * list.
         */
        val deprecatedParamsByEventCopy: MutableList<DeprecatedEventParams?> = ArrayList(
            deprecatedParamsByEvent
        )
        for (eventParams in deprecatedParamsByEventCopy) {
            if (eventParams!!.eventName != eventName) {
                continue
            }
            for (param in keys) {
                // For event purchase with deprecated params [coupon], the parameters {coupon,
                // value} become {value}.
                if (eventParams.deprecatedParams.contains(param)) {
                    parameters.remove(param)
                }
            }
        }
    }

    @JvmStatic
    fun removeDeprecatedEvents(events: MutableList<AppEvent>) {
        if (!enabled) {
            return
        }

        // The iterator's remove drops events in place without a concurrent modification error.
        val iterator = events.iterator()

        while (iterator.hasNext()) {
            val event = iterator.next()
            if (deprecatedEvents.contains(event.name)) {
                iterator.remove()
            }
        }
    }
}
