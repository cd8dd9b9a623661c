/*
 * Turns sensor events into shake callbacks by scaling each event's three axis values to multiples
 * of standard gravity and calling the listener whenever their magnitude exceeds a fixed threshold.
 */
package app.sensor

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

class ShakeDetector : SensorEventListener {

	interface OnShakeListener {

		fun onShake()
	}

	companion object {

		private const val SHAKE_THRESHOLD_GRAVITY = 2.3
	}

	private var listener: OnShakeListener? = null

	fun setOnShakeListener(listener: OnShakeListener?) {
		this.listener = listener
	}

	override fun onSensorChanged(event: SensorEvent) {
		// Events are dropped while no listener is set.
		val listener = listener ?: return

		val x = event.values[0]
		val y = event.values[1]
		val z = event.values[2]

		val gx = (x / SensorManager.GRAVITY_EARTH).toDouble()
		val gy = (y / SensorManager.GRAVITY_EARTH).toDouble()
		val gz = (z / SensorManager.GRAVITY_EARTH).toDouble()

		// Example: readings (0, 0, 30) give about 3.06 g, above 2.3, so onShake fires on this
		// event.
		val gForce = sqrt(gx * gx + gy * gy + gz * gz)
		if (gForce > SHAKE_THRESHOLD_GRAVITY) {
			listener.onShake()
		}
	}

	override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
	}
}
