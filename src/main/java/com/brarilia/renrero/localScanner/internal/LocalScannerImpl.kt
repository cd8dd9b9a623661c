/*
 * Wraps a native scanning engine behind the LocalScanner interface. The constructor creates a
 * native object and publishes its engine version, signature-database version, key expiry and
 * database date to RenreroState. Each scan first checks an optional whitelist validator set
 * through setPlugin. It then hands one shared callback-data object to the native scan, together
 * with onScanComplete and onScanError, which forward results to the registered callback. In debug
 * mode, completed scans also report their detections to a cloud client, and a zero handle marks
 * the instance as no longer usable.
 */
package com.brarilia.renrero.localScanner.internal

import com.brarilia.renrero.InitStatus
import com.brarilia.renrero.internal.apktool.ApkFile
import com.brarilia.renrero.internal.log.NLOKLog
import com.brarilia.renrero.localScanner.LocalScanner
import com.brarilia.renrero.localScanner.LocalScannerCallback
import com.brarilia.renrero.localScanner.LocalScannerCallbackData
import com.brarilia.renrero.localScanner.LocalScannerDetectionResult
import com.brarilia.renrero.localScanner.LocalScannerErrorCodes
import com.brarilia.renrero.plugins.AVKCCertController
import app.init.RenreroState
import engine.LocalScannerNative
import app.scanner.LocalScannerException
import app.assets.HashUtils
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import app.vdf.DetectionResponseHandler
import fpc.cloud.Detection
import fpc.cloud.DetectionExtra
import fpc.cloud.FpcClient
import lantenor.whitelist.LanteNorValidator
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CancellationException

/**
 * Construction throws LocalScannerException with INTERNAL_ERROR when the native object cannot be
 * created, so no instance with a zero handle leaves the constructor.
 */
class LocalScannerImpl @Throws(LocalScannerException::class) constructor() : LocalScanner {

    companion object {
        private const val TAG = "MavLocalScanner"
    }

    // Whitelist used when scanning with avkccert plugin
    private var trustedCert: LanteNorValidator? = null

    /**
     * Holds the cloud reporting call started in addSignatureInfo so that stop can cancel it from
     * another thread; it is not cleared after the call completes.
     */
    private var scanJob: Deferred<List<DetectionExtra?>>? = null

    private var callback: LocalScannerCallback? = null

    /**
     * Used to temporarily store callback data in order to send it back when onScanComplete/onScanError is called
     */
    private var callbackData = LocalScannerCallbackData("")
    /**
     * Separate monitor for stop and destroy: scan holds the instance monitor for its whole native
     * run, so stop takes this lock instead and can still reach a running scan.
     */
    private var lock = Any()
    /**
     * Zero means no native object exists; scan, stop, destroy and computeExpirationDate check this
     * before using the handle.
     */
    private var nativeHandle: Long = 0

    init {
        nativeHandle = createNativeObject()

        if (nativeHandle == 0L) {
            throw LocalScannerException(LocalScannerErrorCodes.INTERNAL_ERROR, "Unable to create instance")
        }

        RenreroState.engineVersion = getEngineVersionNative(nativeHandle)
        RenreroState.vdfVersion = getVdfVersionNative(nativeHandle)
        RenreroState.keyExpirationDate = computeExpirationDate()
        RenreroState.vdfDate = getVdfDateNative(nativeHandle).orEmpty()

        // Network setup happens only when debug is set, matching addSignatureInfo, which
        // onScanComplete calls only in that mode.
        if (RenreroState.debug) {
            FpcClient.initNetwork()
        }
    }

    /**
     * Reads the key expiry string from the engine and parses it as eight digits of year, month and
     * day; an unparseable string is logged and yields Date(0), the epoch, as does a destroyed
     * instance.
     */
    private fun computeExpirationDate(): Date {
        if (isDestroyed()) {
            return Date(0)
        }

        val date = getKeyExpirationDate(nativeHandle)

        val dateInMillis: Date
        try {
            dateInMillis = SimpleDateFormat("yyyyMMdd").parse(date)
        } catch (e: ParseException) {
            NLOKLog.e(Companion.TAG, "Unknown expiration format '$date'")
            return Date(0)
        }

        return dateInMillis
    }

    private fun isDestroyed(): Boolean {
        return nativeHandle == 0L
    }

    /**
     * Passed by reference to the native scan as its completion callback, hence the suppression; in
     * debug mode it blocks on cloud reporting before the user callback is called.
     */
    @Suppress("UNUSED")
    private fun onScanComplete(data: LocalScannerCallbackData) {
        var resultData = data
        if (RenreroState.debug) {
            resultData = addSignatureInfo(resultData)
        }

        callback?.onScanComplete(resultData)
    }

    @Suppress("UNUSED")
    private fun onScanError(data: LocalScannerCallbackData) {
        NLOKLog.e(Companion.TAG, "onScanError - error code [${data.errorCode}]: ${data.filePath}")
        callback?.onScanError(data)
    }

    override val initStatus: InitStatus
        get() = InitStatus.SUCCESSFUL

    override val initErrorCode: LocalScannerErrorCodes
        get() = LocalScannerErrorCodes.OK

    /**
     * Performs a synchronous scan on the specified path.
     *
     * @param path path to the file where signatures will be searched
     * @return returns a LocalScannerDetectionResult object containing the error code.
     * The errorCode will be one of [LocalScannerErrorCodes] values
     */
    @Synchronized
    override fun scan(path: String): LocalScannerDetectionResult {
        val scannerDetectionResult = LocalScannerDetectionResult()

        if (isDestroyed()) {
            scannerDetectionResult.errorCode = LocalScannerErrorCodes.NOT_INITIALIZED
            return scannerDetectionResult
        }

        // The same callbackData object is reused for every scan, so it is cleared and given the
        // new path before the whitelist check or the native engine uses it.
        callbackData.clear()
        callbackData.filePath = path

        // When a validator is set and it verifies the APK, the native scan is skipped: the result
        // is OK, malwareInfo is left unset, and the callback still receives onScanComplete with
        // the freshly cleared data.
        if (trustedCert != null) {
            val apk = ApkFile.parse(path)
            if (trustedCert?.verifyApk(apk) == true) {
                NLOKLog.i(Companion.TAG, "Marked '${apk.apkFilename}' as trusted. Set result to clean")
                scannerDetectionResult.errorCode = LocalScannerErrorCodes.OK
                onScanComplete(callbackData)
                return scannerDetectionResult
            }
        }

        // The native status integer is mapped through getByValue, and the detections are read from
        // the shared callbackData after the native call returns.
        scannerDetectionResult.errorCode = LocalScannerErrorCodes.getByValue(scan(callbackData, nativeHandle))
        scannerDetectionResult.malwareInfo = callbackData.malwareInfos

        return scannerDetectionResult
    }

    override fun setScanCallback(cb: LocalScannerCallback) {
        this.callback = cb
    }

    override fun setUserCallbackData(data: Any) {
        this.callbackData.userCallbackData = data
    }

    /**
     * Cancels any pending cloud report first, then asks the engine to stop; on a destroyed
     * instance only the cancellation happens and NOT_INITIALIZED is returned.
     */
    override fun stop(): LocalScannerErrorCodes {
        synchronized(lock) {
            scanJob?.cancel(CancellationException("On user demand"))

            return if (isDestroyed()) {
                LocalScannerErrorCodes.NOT_INITIALIZED
            } else {
                LocalScannerErrorCodes.getByValue(stop(nativeHandle))
            }
        }
    }

    /**
     * The cast requires the plugin's aVKCCert to be a LanteNorValidator; any other type throws
     * ClassCastException here.
     */
    fun setPlugin(plugin: AVKCCertController) {
        trustedCert = plugin.aVKCCert as LanteNorValidator
    }

    /**
     * Destroys the native object allocated for a LocalScanner instance.
     */
    @Synchronized
    fun destroy() {
        // Guarded by both monitors, so it waits for a running scan and for stop; a second call
        // returns early because the handle is already zero.
        synchronized(lock) {
            if (isDestroyed())
                return

            NLOKLog.d(TAG, "instance destroyed")
            destroyNativeObject(nativeHandle)
            nativeHandle = 0
        }
    }

    /**
     * Hashes the scanned file and builds one Detection per malware entry from its name, path and
     * size; if hashing returns null nothing is sent, and data is returned unchanged in every case.
     */
    private fun addSignatureInfo(data: LocalScannerCallbackData): LocalScannerCallbackData {
        val file = File(data.filePath)
        val md5Hash = HashUtils.sha256File(file)

        if (md5Hash != null) {
            val signatureInfoList = data.malwareInfos
                .map { Detection(it.name, file.path, file.length(), md5Hash) }
                .toList()

            try {
                // runBlocking keeps the calling thread waiting until the cloud response arrives.
                // Because of the break, only the first element of a non-empty response reaches
                // DetectionResponseHandler. Any failure, including cancellation by stop, is logged
                // and swallowed.
                runBlocking {
                    scanJob = async { FpcClient.sendDetections(signatureInfoList) }
                    val detected = scanJob!!.await()
                    if (!detected.isNullOrEmpty()) {
                        for (sig in detected) {
                            DetectionResponseHandler.handle(sig)
                            break
                        }
                    }
                }
            } catch (t: Throwable) {
                NLOKLog.e(TAG, "FPC Exception: ${t.message}")
            }
        }

        return data
    }

    /**
     * These wrappers share the instance monitor with scan, so none of them can run while a native
     * scan is in progress.
     */
    @Synchronized
    private fun createNativeObject(): Long = LocalScannerNative.createNativeObject()

    @Synchronized
    private fun destroyNativeObject(handle: Long): Int = LocalScannerNative.destroyNativeObject(handle)

    @Synchronized
    private fun getEngineVersionNative(handle: Long): String = LocalScannerNative.getEngineVersion(handle)

    @Synchronized
    private fun getVdfVersionNative(handle: Long): String = LocalScannerNative.getVdfVersion(handle)

    @Synchronized
    private fun getKeyExpirationDate(handle: Long): String? = LocalScannerNative.getKeyExpirationDate(handle)

    @Synchronized
    private fun getVdfDateNative(handle: Long): String? = LocalScannerNative.getVdfDate(handle)

    /**
     * Performs a synchronous scan on the specified path.
     *
     * @param callbackData   temporary data that will be send back in the callback methods
     * @param localScannerId the internal identifier needed by the native library
     * @return the LocalScannerErrorCodes value
     */
    @Synchronized
    private fun scan(callbackData: LocalScannerCallbackData, localScannerId: Long): Int =
        LocalScannerNative.scan(callbackData, localScannerId, ::onScanComplete, ::onScanError)

    /**
     * Not synchronized, unlike the other native wrappers, so stop can reach the engine while scan
     * holds the instance monitor.
     */
    private fun stop(localScannerId: Long): Int = LocalScannerNative.stop(localScannerId)
}
