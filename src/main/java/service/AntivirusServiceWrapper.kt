package service

/** The antivirus scan service as the app drives it. */
interface AntivirusServiceWrapper {
    /** Stops the scans and their schedule (sign-out). */
    suspend fun stopScanning()
}
