/*
 * Records analytics events into an AWS Kinesis recorder, adding the collector's current properties
 * and the session id to each event. Tracking calls go through handleEvent, which queues the first
 * event of a session in pendingEvents and starts the session timer; the timer's start sends
 * session_start, and its stop sends session_end and submits. processRecord runs on the coroutine
 * scope under the mutex and either saves records to the recorder or queues them while the recorder
 * is still null. Before an activity stops, a session_end snapshot is stored through
 * kinesisGateway, and the next session start sends it once and then clears it.
 */
package analytics3

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import analytics.AnalyticsTracker
import analytics4.EventTracker
import analytics4.SessionManager
import com.amazonaws.AmazonClientException
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.UserStateDetails
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderConfig
import com.amazonaws.regions.Regions
import reporting.CrashReporter
import java.io.IOException
import kinesis.KinesisGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.network.NetworkUtils
import org.json.JSONObject

/**
 * The context must be an Application because init and onActivityDestroyed cast it. The default
 * scope allows one coroutine to run at a time, so launched saves and submits do not run in
 * parallel.
 */
class KinesisSessionTracker(
    private val context: Context,
    private val streamName: String = "example-android-kinesis",
    private val kinesisDirectory: String = "kinesisdirectory",
    private val networkUtilsProvider: NetworkUtils,
    private val propertiesCollector: EventTracker,
    private val coroutineScope: CoroutineScope = CoroutineScope(
        Dispatchers.IO.limitedParallelism(1)
    ),
    private val kinesisGateway: KinesisGateway,
    private val crashlyticsProvider: CrashReporter
): AnalyticsTracker, Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * For example, with the last send at 5000 ms, an event at 12000 ms does not submit (7000 <
         * 10000), but one at 15000 ms does.
         */
        private const val MIN_KINESIS_FLUSH_INT_MS = 10000L
    }

    /**
     * Stays null until the AWS client's onResult callback runs; until then processRecord queues
     * records instead of saving them.
     */
    private var recorder: KinesisRecorder? = null
    /**
     * Set only after submitAllRecords returns without throwing; null counts as 0, so the first
     * online event always submits.
     */
    private var lastSendTime: Long? = null
    /**
     * Holds events that arrive before a session starts or before the recorder exists, in the order
     * they will be saved.
     */
    private val pendingEvents = arrayListOf<Map<String, Any?>>()
    private val mutex = Mutex()

    private val sessionTimer = object : SessionManager() {
        override fun start() {
            super.start()
            propertiesCollector.startCollecting()

            sendSessionStart()
        }

        override fun stop() {
            super.stop()

            // The session_end is built here, before reset() clears the collector, so it carries
            // the ending session's properties.
            onSessionEnd()

            if (networkUtilsProvider.isOnline()) {
                submitRecords()
            }

            propertiesCollector.reset()
        }
    }

    init {
        initRecorder()

        (context as Application).registerActivityLifecycleCallbacks(this)
    }

    override fun track(event: String) {
        handleEvent(mapOf("event_name" to event))
    }

    override fun trackWithValues(event: String, eventValues: Map<String, Any>) {
        // The values are added after event_name, so an "event_name" key in eventValues replaces
        // the event name.
        handleEvent(mutableMapOf<String, Any>("event_name" to event).also { it.putAll(eventValues) })
    }

    private fun sessionAttributes(): MutableMap<String, Any?> {
        // session_id is written after copying, so it overrides any session_id from the collector.
        val attributes: MutableMap<String, Any?> = HashMap(propertiesCollector.nextEvent())

        // Add session_id
        attributes["session_id"] = sessionTimer.sessionId

        return attributes
    }

    private fun sendSessionStart() {
        val sessionStartData = mutableMapOf<String, Any?>("event_name" to "session_start")

        sessionStartData.putAll(sessionAttributes())

        coroutineScope.launch {
            // Fetch the stored super property.
            val superProperty = kinesisGateway.observeSessionEndEvent().first()

            // With a null recorder and pending [A, B], this makes [start, A, B], and the stored
            // end below makes [end, start, A, B].
            processRecord(sessionStartData, true)

            // If there's new super property send an event immediately
            if (!superProperty.isNullOrEmpty()) {
                processRecord(superProperty.toMutableMap(), true)
            }

            // Clearing the stored event makes sure a saved session_end is sent at most once.
            kinesisGateway.saveSessionEndEvent(event = emptyMap())
        }

        // Flush events if there are any pending.
        if (networkUtilsProvider.isOnline()) {
            submitRecords()
        }
    }

    private fun buildSessionEnd(): MutableMap<String, Any?> {
        val sessionEndData = mutableMapOf<String, Any?>("event_name" to "session_end")

        sessionEndData.putAll(sessionAttributes().also {
            // Set to the last sync time plus one second, e.g. 50000 gives 51000; it stays null if
            // no sync time is stored.
            it["event_time_utc"] = sessionTimer.lastSyncMillis?.plus(1000)
        })

        return sessionEndData
    }

    private fun onSessionEnd() {
        val eventData = buildSessionEnd()

        processRecord(eventData, false)

        if (networkUtilsProvider.isOnline()) {
            submitRecords()
        }
    }

    private fun handleEvent(eventData: Map<String, Any>) {
        val requestData = mutableMapOf<String, Any?>().also {
            it.putAll(eventData)
            // Session attributes are added last, so they override event keys with the same name.
            it.putAll(sessionAttributes())
        }

        if (sessionTimer.isStarted) {
            processRecord(requestData, false)

            if (networkUtilsProvider.isOnline() && recorder != null) {
                val now = System.currentTimeMillis()

                // Submit records every 10 seconds
                if (now - (lastSendTime ?: 0L) >= MIN_KINESIS_FLUSH_INT_MS) {
                    submitRecords()
                }
            }
        } else {
            // The session_start sent by start() uses shouldMove, so it is saved first and this
            // event follows right after it.
            pendingEvents.add(requestData)
            sessionTimer.start()
        }
    }

    // Create kinesis recorder object to record events and send them to
    // Amazon.
    private fun initRecorder() {
        AWSMobileClient.getInstance().initialize(context.applicationContext, object : Callback<UserStateDetails?> {
            override fun onResult(userStateDetails: UserStateDetails?) {
                recorder = KinesisRecorder(
                    context.getDir(
                        kinesisDirectory,
                        Context.MODE_PRIVATE
                    ),
                    Regions.US_WEST_2,
                    AWSMobileClient.getInstance(),
                    KinesisRecorderConfig().withPartitionKey(streamName)
                )

                propertiesCollector.startCollecting()
            }

            override fun onError(e: Exception) {
            }
        })
    }

    private fun submitRecords() {
        // Failures are only recorded as crash-report keys; lastSendTime stays unchanged, so the
        // next online event tries again.
        coroutineScope.launch {
            try {
                recorder?.submitAllRecords()
                lastSendTime = System.currentTimeMillis()
            } catch (e: AmazonClientException) {
                crashlyticsProvider.setCustomKey("kinesis_submit_record_exception" to e.message)
            } catch (e: IOException) {
                crashlyticsProvider.setCustomKey("kinesis_submit_record_exception" to e.message)
            }
        }
    }

    private fun saveRecord(record: Map<String, Any?>) {
        try {
            // The map becomes a JSON string for the stream; when the recorder is null nothing is
            // saved.
            recorder?.saveRecord(JSONObject(record).toString(), streamName)
        } catch (e: NullPointerException) {
            crashlyticsProvider.setCustomKey("kinesis_save_record_npe" to record)
        }
    }

    /**
     * With shouldMove true the record goes ahead of the queued events; with false it goes after
     * them, and its event_time_utc is passed on as the new sync time.
     */
    private fun processRecord(record: Map<String, Any?>, shouldMove: Boolean) {
        coroutineScope.launch {
            mutex.withLock(this@KinesisSessionTracker) {
                if (recorder != null) {
                    if (shouldMove) {
                        saveRecord(record)

                        pendingEvents.forEach(::saveRecord)
                        pendingEvents.clear()
                    } else {
                        if (pendingEvents.isEmpty()) {
                            saveRecord(record)
                            // A record without event_time_utc (a session_end before any sync time)
                            // keeps the stored sync time.
                            sessionTimer.updateLastSyncMillis(record["event_time_utc"] as Long?)
                        } else {
                            // Events queued while the recorder was null are saved before this
                            // record, which keeps the arrival order.
                            pendingEvents.forEach(::saveRecord)
                            pendingEvents.clear()

                            saveRecord(record)
                            sessionTimer.updateLastSyncMillis(record["event_time_utc"] as Long?)
                        }
                    }
                } else {
                    if (shouldMove) {
                        // Index 0 puts session_start and the replayed session_end ahead of events
                        // that were queued earlier.
                        pendingEvents.add(0, record)
                    } else {
                        pendingEvents.add(record)
                    }
                }
            }
        }
    }

    override fun onActivityPreStopped(activity: Activity) {
        coroutineScope.launch {
            // Saving the snapshot on every activity stop means that, if the process ends without a
            // normal session stop, the next session_start still sends this end event.
            kinesisGateway.saveSessionEndEvent(event = buildSessionEnd().toMap())
        }

        super.onActivityPreStopped(activity)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        (context as Application).unregisterActivityLifecycleCallbacks(this)
    }
}
