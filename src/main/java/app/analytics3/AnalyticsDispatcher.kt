/*
 * Sends analytics calls to whichever trackers were passed to the constructor, for each entry in a
 * caller-given array of AnalyticsProvider values. At construction the tracker list is scanned
 * once, and the first instance of each tracker type is kept in its own nullable field. The list
 * must not be empty. Each public AnalyticsLogger method builds one lambda per provider and hands
 * them to runOnProviders or runProvidersSuspend, which walk the array in order and run the lambda
 * that matches each entry. A provider with no tracker found, or with no lambda from the method, is
 * skipped without error.
 */
package app.analytics3

import analytics.AnalyticsProvider
import analytics.AnalyticsTracker
import analytics3.KinesisSessionTracker
import logger.AnalyticsLogger
import org.koin.core.component.KoinComponent
import trackers.AmplitudeTracker
import analytics.AppsFlyerAnalytics
import analytics.FirebaseAnalyticsTracker

/**
 * Routes every AnalyticsLogger call through the four tracker fields below. It does no tracking
 * itself, so its effect depends entirely on which trackers providersList holds.
 */
class AnalyticsDispatcher(private val providersList: List<AnalyticsTracker>) : KoinComponent, AnalyticsLogger{
    /**
     * One field per provider, filled only by filterAvailableProviders during init. A field stays
     * null when providersList has no instance of that type, and every later call on it then does
     * nothing because of the ?. calls.
     */
    private var appsFlyerAnalytics: AppsFlyerAnalytics? = null
    private var firebaseAnalytics: FirebaseAnalyticsTracker? = null
    private var amplitudeAnalytics: AmplitudeTracker? = null
    private var kinesisAnalytics: KinesisSessionTracker? = null

    /**
     * Runs before any logging method can be called, so the fields are set first. An empty
     * providersList makes construction fail with an Error.
     */
    init {
        filterAvailableProviders(AnalyticsProvider.values())
    }

    /**
     * Assigns each field to the first matching tracker and returns the providers that were found,
     * in the order of providersToCheck. Example: providersList = [FirebaseAnalyticsTracker,
     * AmplitudeTracker] sets the firebase and amplitude fields, leaves the other two null, and
     * returns [FIREBASE, AMPLITUDE] in the order those values appear in the input.
     */
    private fun filterAvailableProviders(providersToCheck: Array<AnalyticsProvider>): Array<AnalyticsProvider> {
        if (providersList.isNotEmpty()) {
            val result = mutableListOf<AnalyticsProvider>()
            providersToCheck.forEach { provider ->
                when (provider) {
                    AnalyticsProvider.APPS_FLYER -> {
                        // firstOrNull picks the earliest instance of the type, so a second
                        // instance of the same type is ignored. When there is no match, the field
                        // becomes null and the provider is not added to result.
                        appsFlyerAnalytics = (providersList.firstOrNull { it is AppsFlyerAnalytics } as? AppsFlyerAnalytics)
                            .apply { this?.let { result.add(provider) } ?: Error("$provider instance is not created") }
                    }
                    AnalyticsProvider.FIREBASE -> {
                        firebaseAnalytics = (providersList.firstOrNull { it is FirebaseAnalyticsTracker } as? FirebaseAnalyticsTracker)
                            .apply { this?.let { result.add(provider) } ?: Error("$provider instance is not created") }
                    }
                    AnalyticsProvider.AMPLITUDE -> {
                        amplitudeAnalytics = (providersList.firstOrNull { it is AmplitudeTracker } as? AmplitudeTracker)
                            .apply { this?.let { result.add(provider) } ?: Error("$provider instance is not created") }
                    }
                    AnalyticsProvider.KINESIS -> {
                        kinesisAnalytics = (providersList.firstOrNull { it is KinesisSessionTracker } as? KinesisSessionTracker)
                            .apply { this?.let { result.add(provider) } ?: Error("$provider instance is not created") }
                    }
                }
            }

            // Holds only the providers whose field ended up non-null.
            return result.toTypedArray()

        } else {
            // Reached only when the constructor received an empty list. This stops the dispatcher
            // from being built with no trackers at all.
            throw Error("Analytics instances is not created")
        }
    }

    /**
     * Runs the action for each entry of providers, in array order. kinesisAction defaults to null,
     * so callers that leave it out make KINESIS entries do nothing.
     */
    private fun runOnProviders(
        providers: Array<AnalyticsProvider>,
        appsFlyerAction: (() -> Unit)?,
        firebaseAction: (() -> Unit)?,
        amplitudeAction: (() -> Unit)?,
        kinesisAction: (() -> Unit)? = null
    ) {
        // An entry that appears twice in providers runs its action twice. An empty array runs
        // nothing.
        providers.forEach {
            when (it) {
                AnalyticsProvider.APPS_FLYER -> appsFlyerAction?.invoke()
                AnalyticsProvider.FIREBASE -> firebaseAction?.invoke()
                AnalyticsProvider.AMPLITUDE -> amplitudeAction?.invoke()
                AnalyticsProvider.KINESIS -> kinesisAction?.invoke()
            }
        }
    }
    /**
     * Suspending form of runOnProviders with the same order and skipping rules. Each action
     * finishes before the next starts, so one slow tracker delays the ones after it. kinesisAction
     * has no default here, so callers must pass it.
     */
    private suspend fun runProvidersSuspend(
        providers: Array<AnalyticsProvider>,
        appsFlyerAction: (suspend () -> Unit)?,
        firebaseAction: (suspend () -> Unit)?,
        amplitudeAction: (suspend () -> Unit)?,
        kinesisAction: (suspend () -> Unit)?
    ) {
        providers.forEach {
            when (it) {
                AnalyticsProvider.APPS_FLYER -> appsFlyerAction?.invoke()
                AnalyticsProvider.FIREBASE -> firebaseAction?.invoke()
                AnalyticsProvider.AMPLITUDE -> amplitudeAction?.invoke()
                AnalyticsProvider.KINESIS -> kinesisAction?.invoke()
            }
        }
    }
    /**
     * This wrapper and the ones after it forward a single call to one tracker field. With a null
     * field the call does nothing.
     */
    private fun logAppsFlyerEvent(eventName: String) {
        appsFlyerAnalytics?.track(eventName)
    }

    private fun logFirebaseEvent(eventName: String) {
        firebaseAnalytics?.track(eventName)
    }

    private fun logAmplitudeEvent(eventName: String) {
        amplitudeAnalytics?.track(eventName)
    }

    private fun logKinesisEvent(eventName: String) {
        kinesisAnalytics?.track(eventName)
    }

    /**
     * The only Kinesis path for events with values, used by logEventWithValues.
     */
    private fun logKinesisEventWithParams(eventName: String, eventValues: Map<String, Any>) {
        kinesisAnalytics?.trackWithValues(eventName, eventValues)
    }

    /**
     * There is no Kinesis counterpart for user ids, so setUserId leaves the Kinesis tracker
     * untouched.
     */
    private fun setAppsFlyerUserId(userId: String) {
        appsFlyerAnalytics?.setUserId(userId)
    }

    private fun setFirebaseUserId(userId: String) {
        firebaseAnalytics?.setUserId(userId)
    }

    private fun setAmplitudeUserId(userId: String) {
        amplitudeAnalytics?.setUserId(userId)
    }

    private fun logAppsFlyerEventWithProperty(
        eventName: String, eventProperty: String, eventValue: String
    ) {
        appsFlyerAnalytics?.trackWithProperty(eventName, eventProperty, eventValue)
    }

    private fun logFirebaseEventWithProperty(
        eventName: String, eventProperty: String, eventValue: String
    ) {
        firebaseAnalytics?.trackWithProperty(eventName, eventProperty, eventValue)
    }

    private fun logAmplitudeEventWithProperty(
        eventName: String, eventProperty: String, eventValue: String
    ) {
        amplitudeAnalytics?.trackWithProperty(eventName, eventProperty, eventValue)
    }

    private fun logAppsFlyerEventWithValues(eventName: String, eventValues: Map<String, Any>) {
        appsFlyerAnalytics?.trackWithValues(eventName, eventValues)
    }

    private fun logFirebaseEventWithValues(eventName: String, eventValues: Map<String, Any>) {
        firebaseAnalytics?.trackWithValues(eventName, eventValues)
    }

    private fun logAmplitudeEventWithValues(eventName: String, eventValues: Map<String, Any>) {
        amplitudeAnalytics?.trackWithValues(eventName, eventValues)
    }

    /**
     * The user, numeric and object property setters exist only for AppsFlyer, Firebase and
     * Amplitude, in line with the public setters that do not pass kinesisAction.
     */
    private fun setAppsFlyerUserProperty(property: String, value: String) {
        appsFlyerAnalytics?.setUserProperty(property, value)
    }

    private fun setFirebaseUserProperty(property: String, value: String) {
        firebaseAnalytics?.setUserProperty(property, value)
    }

    private fun setAmplitudeUserProperty(property: String, value: String) {
        amplitudeAnalytics?.setUserProperty(property, value)
    }

    private fun setAppsFlyerNumericProperty(property: String, value: Int) {
        appsFlyerAnalytics?.setNumericProperty(property, value)
    }

    private fun setFirebaseNumericProperty(property: String, value: Int) {
        firebaseAnalytics?.setNumericProperty(property, value)
    }

    private fun setAmplitudeNumericProperty(property: String, value: Int) {
        amplitudeAnalytics?.setNumericProperty(property, value)
    }

    private fun setAppsFlyerObjectProperty(property: String, value: Any) {
        appsFlyerAnalytics?.setObjectProperty(property, value)
    }

    private fun setFirebaseObjectProperty(property: String, value: Any) {
        firebaseAnalytics?.setObjectProperty(property, value)
    }

    private fun setAmplitudeObjectProperty(property: String, value: Any) {
        amplitudeAnalytics?.setObjectProperty(property, value)
    }


    /**
     * Reaches all four trackers, including Kinesis through logKinesisEvent.
     */
    override fun logEvent(eventName: String, providers: Array<AnalyticsProvider>) {
        runOnProviders(
            providers = providers,
            appsFlyerAction = {logAppsFlyerEvent(eventName)},
            firebaseAction = {logFirebaseEvent(eventName)},
            amplitudeAction = {logAmplitudeEvent(eventName)},
            kinesisAction = {logKinesisEvent(eventName)}
        )

    }

    /**
     * Calls trackWithValuesSuspend on each field directly instead of through a wrapper. Kinesis is
     * included, and the trackers run one after another in the order of providers.
     */
    override suspend fun logEventWithValuesSuspend(
        eventName: String, eventValues: Map<String, Any>, providers: Array<AnalyticsProvider>
    ) {
        runProvidersSuspend(
            providers = providers,
            appsFlyerAction = {appsFlyerAnalytics?.trackWithValuesSuspend(eventName, eventValues)},
            firebaseAction = {firebaseAnalytics?.trackWithValuesSuspend(eventName, eventValues)},
            amplitudeAction = {amplitudeAnalytics?.trackWithValuesSuspend(eventName, eventValues)},
            kinesisAction = {kinesisAnalytics?.trackWithValuesSuspend(eventName, eventValues)}
        )
    }


    /**
     * The value is passed on as the user id even though the parameter is named property. Example:
     * providers = [FIREBASE, KINESIS] sets the id only on Firebase, because no kinesisAction is
     * given.
     */
    override fun setUserId(property: String, providers: Array<AnalyticsProvider>) {
        runOnProviders(
            providers = providers,
            appsFlyerAction = {setAppsFlyerUserId(property)},
            firebaseAction = {setFirebaseUserId(property)},
            amplitudeAction = {setAmplitudeUserId(property)}
        )
    }

    /**
     * Sends the event with one property/value pair to AppsFlyer, Firebase and Amplitude. KINESIS
     * entries in providers are ignored.
     */
    override fun logEventWithProperty(
        eventName: String,
        eventProperty: String,
        eventValue: String,
        providers: Array<AnalyticsProvider>
    ) {
        runOnProviders(
            providers = providers,
            appsFlyerAction = {
                logAppsFlyerEventWithProperty(
                    eventName = eventName,
                    eventProperty = eventProperty,
                    eventValue = eventValue,
                )
            },
            firebaseAction = {
                logFirebaseEventWithProperty(
                    eventName = eventName,
                    eventProperty = eventProperty,
                    eventValue = eventValue,
                )
            },
            amplitudeAction = {
                logAmplitudeEventWithProperty(
                    eventName = eventName,
                    eventProperty = eventProperty,
                    eventValue = eventValue,
                )
            }
        )
    }


    /**
     * Sets an Int property on AppsFlyer, Firebase and Amplitude only.
     */
    override fun setNumericProperty(
        property: String, value: Int, providers: Array<AnalyticsProvider>
    ) {
        runOnProviders(
            providers = providers,
            appsFlyerAction = {setAppsFlyerNumericProperty(property, value)},
            firebaseAction = {setFirebaseNumericProperty(property, value)},
            amplitudeAction = {setAmplitudeNumericProperty(property, value)})

    }

    /**
     * Sets a String user property on AppsFlyer, Firebase and Amplitude only. KINESIS entries are
     * skipped.
     */
    override fun setUserProperty(
        property: String, value: String, providers: Array<AnalyticsProvider>
    ) {
        runOnProviders(providers = providers,
            appsFlyerAction = {setAppsFlyerUserProperty(property, value)},
            firebaseAction = {setFirebaseUserProperty(property, value)},
            amplitudeAction = {setAmplitudeUserProperty(property, value)})
    }

    /**
     * Calls setUserPropertyOnce on the tracker fields directly. What "once" means is left to each
     * tracker, and Kinesis is not included.
     */
    override fun setUserPropertyOnce(
        property: String, value: String, providers: Array<AnalyticsProvider>
    ) {
        runOnProviders(providers = providers,
            appsFlyerAction = {appsFlyerAnalytics?.setUserPropertyOnce(property, value)},
            firebaseAction = {firebaseAnalytics?.setUserPropertyOnce(property, value)},
            amplitudeAction = {amplitudeAnalytics?.setUserPropertyOnce(property, value)})
    }

    /**
     * Passes an arbitrary value to each tracker's setObjectProperty. How the value is handled is
     * up to each tracker.
     */
    override fun setObjectProperty(
        property: String, value: Any, providers: Array<AnalyticsProvider>
    ) {
        runOnProviders(
            providers = providers,
            appsFlyerAction = {setAppsFlyerObjectProperty(property, value)},
            firebaseAction = {setFirebaseObjectProperty(property, value)},
            amplitudeAction = {setAmplitudeObjectProperty(property, value)})
    }

    /**
     * The only non-suspending method besides logEvent that reaches Kinesis. It uses
     * logKinesisEventWithParams, while the other three trackers get the same map through their
     * WithValues wrappers.
     */
    override fun logEventWithValues(
        eventName: String, eventValues: Map<String, Any>, providers: Array<AnalyticsProvider>
    ) {
        runOnProviders(
            providers = providers,
            appsFlyerAction = {
                logAppsFlyerEventWithValues(
                    eventName = eventName,
                    eventValues = eventValues,
                )
            },
            firebaseAction = {
                logFirebaseEventWithValues(
                    eventName = eventName,
                    eventValues = eventValues,
                )
            },
            amplitudeAction = {
                logAmplitudeEventWithValues(
                    eventName = eventName,
                    eventValues = eventValues,
                )
            },
            kinesisAction = {logKinesisEventWithParams(eventName, eventValues)}
        )
    }

}
