/*
 * Sends crash context to Firebase Crashlytics, turning each custom value into a string and, on
 * initialize, tagging reports with device identifiers.
 */
package app.monitoring

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.device2.DeviceUtils
import reporting.CrashReporter

class CrashlyticsLogger(private val deviceUtilsProvider: DeviceUtils, private val context: Context) : CrashReporter {

	private val crashlytics: FirebaseCrashlytics = Firebase.crashlytics

	override fun setCustomKey(data: Pair<String, Any?>) {
		// The string template turns a null value into the text "null" instead of skipping the key.
		crashlytics.setCustomKey(data.first, "${data.second}")
	}

	override fun initialize() {
		crashlytics.setDeviceKeys(deviceUtilsProvider)
	}

	private fun FirebaseCrashlytics.setDeviceKeys(deviceUtils: DeviceUtils) {
		setUserId(deviceUtils.udid())
		setCustomKey("device_id", deviceUtils.deviceId())
		setCustomKey("carrier", "${deviceUtils.getCarrier(context)}")
	}

	companion object
}
