/*
 * Runs a foreground service that pushes one fixed latitude and longitude to the "gps" test
 * provider of LocationManager on a repeating loop, so readers of that provider get the chosen
 * point. onStartCommand either starts this from a point carried in the intent or, when the
 * notification's shut-down action sends the shutdown extra, tears it down. currentPoint is shared
 * by the start path, by the settings observer in onCreate that reposts the notification, and by
 * restoreCurrentPoint, which stores the point as no longer activated on stop or destroy. job holds
 * the running push loop and is cancelled before any new point starts.
 */
package com.taldezo.mock_gps_impl.service

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import com.google.android.gms.tasks.Task
import app.gps.GpsPoint as MockPoint
import app.notify.NotificationInfo as NotificationChannelConfig
import app.notify.NotificationSender as NotificationHelper
import com.ralvidor.connect.R
import app.language.LanguageGateway as SettingsStore
import app.locale.LocaleUtils as ServiceSettings
import gateway.FavoritesGateway as LocationStore
import location.LocationGateway as MockRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ChangeGpsService : Service(), KoinComponent {

    private val notificationHelper: NotificationHelper by inject()
    private val mockRepository: MockRepository by inject()
    private val locationStore: LocationStore by inject()
    private val settingsStore: SettingsStore by inject()
    
    /**
     * Coroutines here run on the IO dispatcher with at most five at once; the scope is cancelled
     * only after the restore launched in onDestroy completes.
     */
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(5))

    private var job: Job? = null
    private var currentPoint: MockPoint? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        scope.launch {
            // Each settings value re-applies the locale and, when a point is active, reposts the
            // foreground notification so its strings are read again; before any point arrives
            // nothing is posted.
            settingsStore.observeMapped().collect { settings ->
                ServiceSettings.setLocale(this@ChangeGpsService, settings.countryCode)
                // notifyUpdate
                withContext(Dispatchers.Default) {
                    currentPoint?.let { point ->
                        startForegroundNotification(point)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        job?.cancel()
        // scope.cancel sits in invokeOnCompletion so the restore can finish saving the point
        // first; cancelling the scope right away would drop that save.
        scope.launch {
            restoreCurrentPoint()
        }.invokeOnCompletion { scope.cancel() }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The shutdown extra wins over any point; an intent with no point, or the null intent of a
        // sticky restart, changes nothing.
        if (intent?.getBooleanExtra(EXTRA_SHUTDOWN_SERVICE, false) == true) {
            stopService()
        } else {
            val point = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent?.getParcelableExtra(EXTRA_MOCKED_POINT, MockPoint::class.java)
            } else {
                intent?.getParcelableExtra<MockPoint>(EXTRA_MOCKED_POINT)
            }
            if (point != null) {
                startForegroundNotification(point)
                setupMockLocations(point)
            }
        }
        return START_STICKY
    }

    private fun stopService() {
        scope.launch {
            restoreCurrentPoint()
        }.invokeOnCompletion {
            job?.cancel()
            // The device reports its real position again once the GPS test provider is gone.
            mockRepository.removeTestProvider2(this) { }
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    private fun setupMockLocations(point: MockPoint) {
        mockRepository.enableTestProvider(this)
        // Only one push loop may run at a time, so the old one stops before currentPoint is
        // replaced.
        job?.cancel()
        currentPoint = point

        // The point must carry both coordinates; a null latitude or longitude throws here.
        val latitude = currentPoint!!.latitude!!
        val longitude = currentPoint!!.longitude!!
        pushMockLocation(latitude, longitude)
    }

    private fun pushMockLocation(latitude: Double, longitude: Double) {
        val locationManager = this.getSystemService(LOCATION_SERVICE) as LocationManager

        // Built once and reused by every loop pass; each pass only refreshes the two time fields,
        // keeping the fix current.
        val mockLocation = Location(LOCATION_PROVIDER).apply {
            this.setLatitude(latitude)
            this.setLongitude(longitude)
            this.time = System.currentTimeMillis()
            this.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            this.accuracy = 1f
            this.bearingAccuracyDegrees = 0.1f
            this.verticalAccuracyMeters = 0.1f
            this.speedAccuracyMetersPerSecond = 0.01f
        }

        job = scope.launch {
            // job holds the outer coroutine, so cancelling it also stops the loop launched
            // inside it.
            launch(Dispatchers.Main) {
                // Loops until job is cancelled; delay is where cancellation takes effect.
                while (true) {
                    try {
                        locationManager.setTestProviderEnabled(LOCATION_PROVIDER, true)
                        mockLocation.setTime(System.currentTimeMillis())
                        mockLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos())
                        locationManager.setTestProviderLocation(LOCATION_PROVIDER, mockLocation)
                    } catch (e: SecurityException) {
                        e.printStackTrace()
                        mockRepository.removeTestProvider2(this@ChangeGpsService) { }
                        if (mockRepository.enableTestProvider(this@ChangeGpsService)) {
                            pushMockLocation(latitude, longitude)
                            return@launch
                        }
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                        mockRepository.removeTestProvider2(this@ChangeGpsService) { }
                        if (mockRepository.enableTestProvider(this@ChangeGpsService)) {
                            pushMockLocation(latitude, longitude)
                            return@launch
                        }
                    }
                    delay(LOCATION_UPDATE_DELAY)
                }
            }

            // launch does not wait for the child loop, so the point is saved as activated right
            // after pushing starts.
            currentPoint?.let {
                locationStore.saveLocation(it.copy(activated = true))
            }
        }
    }

    private suspend fun restoreCurrentPoint() {
        // With no point set in this service instance, the last stored point is used; if none is
        // stored either, a device location is requested and saved through onLastLocation.
        if (currentPoint == null) {
            val latestPoint = locationStore.observePoint().first()
            currentPoint = latestPoint
        }
        if (currentPoint == null)
            mockRepository.requestLocationUpdates(this, ::onLastLocation)
        else
            locationStore.saveLocation(currentPoint!!.copy(activated = false))
    }

    private fun onLastLocation(task: Task<*>) {
        // Only a successful, non-null result is stored, as a point made of just its latitude and
        // longitude; a failed task saves nothing.
        if (task.isSuccessful && task.result != null) {
            scope.launch {
                locationStore.saveLocation(
                    MockPoint(
                        latitude = (task.result as Location).latitude,
                        longitude = (task.result as Location).longitude
                    )
                )
            }
        }
    }

    private fun startForegroundNotification(point: MockPoint) {
        val shutDownIntent = Intent(
            this@ChangeGpsService,
            ChangeGpsService::class.java
        )
        shutDownIntent.putExtra(EXTRA_SHUTDOWN_SERVICE, true)
        // Request code 0 with FLAG_UPDATE_CURRENT means each repost reuses the same PendingIntent
        // with its extras refreshed.
        val shutDownFlag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val shutDownPendingIntent =
            PendingIntent.getService(
                this@ChangeGpsService, 0, shutDownIntent,
                shutDownFlag
            )
        val shutDownAction =
            NotificationCompat.Action.Builder(null, getString(R.string.shut_down_action), shutDownPendingIntent)
                .build()

        // The point's name becomes the message; NOTIFICATION_ID is also passed as launchPageNav.
        val notification: Notification =
            notificationHelper.buildNotification(
                title = getString(R.string.mock_gps_notification_title),
                message = point.name,
                launchPageNav = NOTIFICATION_ID,
                notificationInfo = NotificationChannelConfig(
                    groupId = "mock gps group id",
                    groupName = "mock gps group named",
                    serviceChannelId = "mock gps service channel id",
                    serviceChannelName = "mock gps service channel name",
                ),
                uri = Uri.parse("deeplink://mock-location"),
                ongoing = true,
                onlyAlertOnce = false,
                smallIconRes = R.drawable.ic_mock_gps_small,
                color = R.color.mock_gps_accent,
                largeIconRes = R.mipmap.ic_mock_gps_large,
                intent = null,
                action = shutDownAction
            )

        // Reposting with the same id replaces the shown notification instead of adding one.
        startForeground(NOTIFICATION_ID, notification)
    }

    override fun startForegroundService(service: Intent?): ComponentName? {
        return super.startForegroundService(service)
    }

    companion object {

        private const val EXTRA_SHUTDOWN_SERVICE = "shut down service"
        private const val EXTRA_MOCKED_POINT = "mock gps point"
        private const val LOCATION_PROVIDER = "gps"
        /**
         * With 300 ms between pushes, the provider gets about three updates per second.
         */
        private const val LOCATION_UPDATE_DELAY = 300L
        private const val NOTIFICATION_ID = 228
    }
}
