/*
 * Starts and stops Firebase Performance traces by name, holding each started trace in a list until
 * it is stopped.
 */
package app.monitoring

import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.Trace
import reporting.PerformanceMonitor

class TraceMetricsReporter : PerformanceMonitor {

	private val traces: MutableList<Trace> = mutableListOf()

	override fun startTrace(traceName: String, metrics: Map<String, Number>) {
		val trace = Firebase.performance.newTrace(traceName)
		// toLong truncates, so 2.9 is recorded as 2.
		metrics.forEach { (name, value) -> trace.putMetric(name, value.toLong()) }
		traces.add(trace)
		trace.start()
	}

	override fun stopTrace(traceName: String, metrics: Map<String, Number>) {
		// With duplicate names the earliest started trace is stopped; an unknown name does
		// nothing.
		val trace = traces.firstOrNull { it.name == traceName }
		trace?.stop()
		if (trace != null) traces.remove(trace)
	}
}
