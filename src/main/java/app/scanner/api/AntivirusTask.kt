package app.scanner.api

/**
 * The antivirus engine's task (app.antivirus4.AntivirusManager): sets the engine up, updates its
 * virus definitions and hands the scanner on to the callback when it is ready.
 */
interface AntivirusTask {
    fun init()
    suspend fun runUpdateCheck(callback: (ScanResult) -> Unit): ScanResult
    suspend fun uploadResults()
    fun clear()
}
