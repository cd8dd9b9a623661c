/*
 * Sends stored ANR reports in one upload and deletes them once the server answers with success.
 * init runs its body once per process, calls reportAnrs only when InitCheck.isEnabled(), then
 * starts AddDisallowedApplicationInteractor.
 */
package app.anr

import java.util.concurrent.atomic.AtomicBoolean
import util.Logger
import reporting.AnrReport
import reporting.AnrStorage
import net.norsalio.InitCheck
import org.json.JSONArray
import org.json.JSONException

object AnrReporter {
    private val initialized = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun init() {
        // getAndSet returns the previous value, so every call after the first returns here.
        if (initialized.getAndSet(true)) {
            return
        }
        if (InitCheck.isEnabled()) {
            reportAnrs()
        }
        AddDisallowedApplicationInteractor.start()
    }

    @JvmStatic
    fun reportAnrs() {
        if (Logger.isDisabled()) {
            return
        }
        val listFiles = AnrStorage.listFiles()
        val reports = ArrayList<AnrReport>(listFiles.size)
        listFiles.forEach { file ->
            reports.add(AnrReport.fromFile(file))
        }
        // Invalid reports are dropped before sorting by AnrReport.compare, so they are neither
        // uploaded nor deleted.
        val validReports = reports.filter { report -> report.isValid() }
        val sortedReports = validReports.sortedWith { o1, o2 -> o1.compare(o2) }
        // Only the first five sorted reports are sent
        val reportsArray = JSONArray()
        // Caps the batch: with 8 sorted reports i runs 0..4, with 3 it runs 0..2.
        for (i in 0 until minOf(sortedReports.size, 5)) {
            reportsArray.put(sortedReports[i])
        }
        AnrStorage.upload("anr_reports", reportsArray) { response ->
            try {
                if (response.error == null) {
                    // A null json leaves the reports in storage, and a JSONException from
                    // getBoolean is swallowed below.
                    if (response.json?.getBoolean("success") == true) {
                        sortedReports.forEach { report ->
                            report.delete()
                        }
                    }
                }
            } catch (_: JSONException) {
            }
        }
    }
}
