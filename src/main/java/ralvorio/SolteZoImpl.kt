/*
 * Looks up reputation verdicts for Android apps. Installed packages are matched against a local
 * database cache that syncCache fills, and stored APK files are parsed on the spot. Packages that
 * neither a cache TTL nor the AVKC validator can settle go to the cloud client in chunks through
 * checkHashes. Results reach the caller through SolteZoQueryCallback as onError, onProgress
 * batches and a final onComplete. The `synced` flag blocks installed-package queries until
 * syncCache has run, and the volatile `cancelled` flag with the stored `deferred` lets
 * stopScanRequest stop a running scan. Packages the cloud marks for upload are kept in an upload
 * table, which uploadPackages and uploadPackage later read and clean up.
 */
package ralvorio

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import app.init.RenreroState
import lantenor.whitelist.LanteNorControllerImpl
import lantenor.whitelist.LanteNorValidator
import com.brarilia.renrero.InitStatus
import com.brarilia.renrero.internal.RenreroLibControllerInternal
import com.brarilia.renrero.internal.apktool.ApkFile
import com.brarilia.renrero.internal.db.AntivirusPackageInfo
import com.brarilia.renrero.internal.db.UploadPackageInfo
import com.brarilia.renrero.internal.log.NLOKLog
import com.brarilia.renrero.plugins.AVKCCertController
import com.brarilia.renrero.solteZo.DetectionStatus
import com.brarilia.renrero.solteZo.SolteZo
import com.brarilia.renrero.solteZo.SolteZoConfig
import com.brarilia.renrero.solteZo.SolteZoDetection
import com.brarilia.renrero.solteZo.SolteZoErrorCodes
import com.brarilia.renrero.solteZo.SolteZoQueryCallback
import com.brarilia.renrero.solteZo.SolteZoResult
import com.brarilia.renrero.solteZo.SolteZoSyncCallback
import com.brarilia.renrero.solteZo.SourceDetection
import com.brarilia.renrero.solteZo.UploadDataType
import com.brarilia.renrero.solteZo.internal.data_models.CloudResults
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import protection.ProtectionException
import soltezo.client.ApcCloudClient
import soltezo.client.CloudApi

/**
 * @suppress
 */
internal class SolteZoImpl(
    private val context: Context,
    config: SolteZoConfig) :
    SolteZo {
    /**
     * Holds the cloud query that checkHashes is awaiting, so cancelScan can cancel it. It is
     * lateinit because no query exists before the first chunk is sent, which is why cancelScan
     * checks isInitialized first.
     */
    private lateinit var deferred: Deferred<List<CloudResults>>
    /**
     * Set only by setAvkcCert and cleared by reset. While it is null, the `?.` calls on
     * verifyPackageInfo and verifyApk give null, which is never `== true`, so no package gets the
     * AVKCCERT source.
     */
    private var avkcCert: LanteNorValidator? = null
    /**
     * Becomes true only at the end of syncCache and false again in reset. While it is false,
     * scanInstalled reports CACHE_NOT_SYNCHRONIZED and does nothing else.
     */
    private var synced = false
    /**
     * Nullable only by its declaration: init assigns it before any method can run, and reset
     * clears its contents without replacing it.
     */
    private var prefs: SharedPreferences? = null
    @Volatile
    private var cancelled = false

    /**
     * Stores the config in shared state and initializes the cloud client once per instance. reset
     * undoes both.
     */
    init {
        prefs = context.getSharedPreferences("renrero_apc_prefs", Context.MODE_PRIVATE)

        RenreroState.solteZoConfig = config
        ApcCloudClient.init(config)
    }

    /**
     * Linear search that returns the first PackageInfo with the name, or null. syncCache calls it
     * once per cached row, so a sync costs cached rows × installed apps comparisons.
     */
    private fun findPackage(list: List<PackageInfo>, packageName: String):PackageInfo? {
        for(pack in list) {
            if (pack.packageName == packageName)
                return pack;
        }

        return null;
    }

    override val initStatus: InitStatus
        get() = InitStatus.SUCCESSFUL

    override val initErrorCode: SolteZoErrorCodes
        get() = SolteZoErrorCodes.OK

    /**
     * Branch order matters. UnknownHostException and SocketTimeoutException are both IOException
     * subclasses, so they must come before the IOException branch or they would collapse into
     * NETWORK_ERROR. The CancellationException branch catches what cancelScan passes to
     * deferred.cancel.
     */
    private fun toErrorCode(e: Throwable): SolteZoErrorCodes {
        return when (e) {
            is ProtectionException -> {
                NLOKLog.e(TAG, e.message)
                e.code
            }
            is UnknownHostException -> {
                NLOKLog.e(TAG, "Failed to connect to server: ${e.message}")
                SolteZoErrorCodes.SERVER_UNREACHABLE
            }
            is SocketTimeoutException -> {
                NLOKLog.e(TAG, "Connection timeout")
                SolteZoErrorCodes.TIMEOUT
            }
            is IOException -> {
                NLOKLog.e(TAG, "IO error: ${e.message}")
                SolteZoErrorCodes.NETWORK_ERROR
            }
            is CancellationException -> {
                NLOKLog.e(TAG, "User Cancellation Demand")
                SolteZoErrorCodes.USER_CANCELLATION
            }
            else -> {
                NLOKLog.e(TAG, e,"Unexpected  error: ${e.message}")
                SolteZoErrorCodes.INTERNAL
            }
        }
    }

    /**
     * The unchecked cast throws ClassCastException if the plugin's certificate object is not a
     * LanteNorValidator.
     */
    fun setAvkcCert(plugin: AVKCCertController) {
        avkcCert = plugin.aVKCCert as LanteNorValidator
    }

    companion object {
        private const val TAG = "MavSolteZo"
        /**
         * Asks the platform to include signing-certificate data in each PackageInfo that syncCache
         * and scanInstalled fetch.
         */
        private const val packageFlags = PackageManager.GET_SIGNING_CERTIFICATES;
    }

    /**
     * Queries the cloud 50 packages at a time and reports each chunk as its own onProgress batch,
     * so 120 packages give batches of 50, 50 and 20. onComplete(OK) is always called at the end,
     * even if every chunk failed or was cancelled, and it is also called for an empty list.
     * Failures show only through onError and the per-item error codes.
     */
    fun checkHashes(
        packageInfoList: List<AntivirusPackageInfo>,
        callback: SolteZoQueryCallback,
        networkService: CloudApi
    ) {
        val start = System.currentTimeMillis()
        // Makes the upload table be cleared only once, inside the first chunk that gets a reply,
        // so upload rows added by later chunks of the same call survive.
        var uploadsCleared = false
        for (packageChunks in packageInfoList.chunked(50)) {
            // After a cancel, the loop does not break: each remaining chunk still gets one onError
            // and a batch of USER_CANCELLATION items, so every requested package is reported.
            if (cancelled) {
                val errorCode = SolteZoErrorCodes.USER_CANCELLATION
                callback.onError(SolteZoResult.Failure(errorCode))
                val detectionList = packageChunks.map {
                    it.toSolteZoDetection(
                        errorCode,
                        SourceDetection.UNKNOWN
                    )
                }
                callback.onProgress(SolteZoResult.Detections(detectionList))
                continue
            }

            try {
                // runBlocking holds the calling thread until the chunk is finished. The async job
                // is stored in `deferred` before the await, so cancelScan can cancel it; the await
                // then throws CancellationException, and the catch turns that into
                // USER_CANCELLATION.
                runBlocking {
                    deferred = async { networkService.queryPackages(packageChunks) }
                    val result = deferred.await()

                    val detectionList = mutableListOf<SolteZoDetection>()

                    // One digest may match several local items, and each match is updated and
                    // reported. A local item with no matching cloud result is left out of this
                    // batch but is still written to the database below.
                    for (cloudResult in result) {
                        // find matching local item
                        val localItems = packageChunks
                            .filter { it.sha256 == cloudResult.digest }

                        // set all result & update apc data
                        localItems.forEach {
                            it.apcCategory = cloudResult.info.apcCategory
                            it.apcDetection = cloudResult.info.apcDetection
                            it.apcTTL = cloudResult.info.apcTTL
                            it.status = cloudResult.info.status

                            // add to detection list
                            detectionList.add(it.toSolteZoDetection(SourceDetection.CLOUD))
                        }
                    }

                    // bulk update all packages
                    RenreroState.database!!.insertAntivirusPackages(packageChunks)

                    // clear upload db once per query
                    if (!uploadsCleared) {
                        RenreroState.database!!.clearUploadPackages()
                        uploadsCleared = true
                    }

                    // if upload enabled
                    if (RenreroState.solteZoConfig != null
                        && RenreroState.solteZoConfig!!.isUploadEnabled
                    ) {
                        // Only results with the literal status "UPLOAD" become upload candidates.
                        // Each one keeps its cloud TTL as the expiry that uploadPackages later
                        // compares with the current time.
                        val cloudResultsList = result.filter { it.info.status == "UPLOAD" }
                        val list = mutableListOf<UploadPackageInfo>()
                        for (cloudResults in cloudResultsList) {
                            // Takes the first local item with the digest. If none matches, `first`
                            // throws, and the catch reports the whole chunk with the mapped error
                            // code.
                            val packageInfo = packageChunks.first { it.sha256 == cloudResults.digest }
                            // A missing packagePath is stored as "", so the filter below drops
                            // that entry.
                            list.add(
                                UploadPackageInfo(
                                    cloudResults.digest,
                                    packageInfo.packageName,
                                    packageInfo.packagePath ?: "",
                                    cloudResults.info.apcTTL,
                                    System.currentTimeMillis())
                            )
                        }

                        // only add items with a valid packagePath
                        RenreroState.database!!.insertUploadPackages(list.filter { it.packagePath.isNotEmpty() })
                    }

                    // push detection results to callback
                    callback.onProgress(SolteZoResult.Detections(detectionList))
                }
            } catch (e: Throwable) {
                // some error, probably some internet error
                val errorCode = toErrorCode(e)

                // onError is sent once per failed chunk. It is followed by that chunk's items
                // carrying the same code, so no package in the chunk goes unreported.
                callback.onError(SolteZoResult.Failure(errorCode))

                // list unknown status to callback
                callback.onProgress(
                    SolteZoResult.Detections(
                        packageChunks.map {
                            it.toSolteZoDetection(
                                errorCode,
                                SourceDetection.UNKNOWN
                            )
                        }
                    )
                )
            }
        }

        // Wall time for all chunks, logged in seconds with two decimals; 1500 ms prints as 1.50s.
        val time = System.currentTimeMillis() - start
        NLOKLog.d(
            TAG,
            "Took %.2fs to check %d hash(es)",
            (time / 1000.0f),
            packageInfoList.size
        )
        callback.onComplete(SolteZoErrorCodes.OK)

    }

    /**
     * Clears the certificate configuration if one was set, resets the cloud client, clears the
     * sync flag and this instance's preferences, and drops the shared config. The database tables
     * stay as they are, but scanInstalled fails with CACHE_NOT_SYNCHRONIZED until syncCache runs
     * again.
     */
    fun reset(shutdown: Boolean) {
        if (avkcCert != null) {
            // The cast throws if the controller is not a LanteNorControllerImpl.
            val plugin = RenreroLibControllerInternal.getAVKCCertController()
            (plugin as LanteNorControllerImpl).resetConfiguration(shutdown)
            avkcCert = null
        }

        ApcCloudClient.reset()
        synced = false

        // commit writes the cleared preferences before returning, unlike apply.
        prefs?.edit()?.clear()?.commit()
        RenreroState.solteZoConfig = null
    }

    // Public APIs
    override fun queryInstalledAPKsSync(
        packageNames: List<String>,
        callback: SolteZoQueryCallback,
    ) {
        // Results arrive only through the callback; the code that scanInstalled returns is dropped
        // here.
        scanInstalled(packageNames, callback)
    }

    override fun queryStoredAPKs(
        packageNames: List<String>,
        callback: SolteZoQueryCallback,
    ) {
        scanStored(packageNames, callback)
    }

    override fun stopScanRequest() {
        // Only raises the flag and cancels the pending cloud query. It does not wait for the scan
        // to stop.
        cancelScan()
    }

    @Synchronized // set sync to prevent concurrent sync ops
    override fun syncCache(callback: SolteZoSyncCallback) {
        val packageManager = context.packageManager;
        val policyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

        val installedApps = packageManager.getInstalledPackages(packageFlags);
        // This local list shadows the `synced` field, which is why the field is set through
        // `this.synced` at the end.
        val synced = mutableListOf<PackageInfo>()

        for (dbPackage in RenreroState.database!!.getAntivirusPackages()) {
            val packageInfo = findPackage(installedApps, dbPackage.packageName)

            // A row is deleted when its app is gone, its version differs, or the caller now
            // excludes it. For example, an app updated since the last sync loses its row here,
            // stays in installedApps, and is parsed again below. The callback is not asked when an
            // earlier condition already decided.
            if (packageInfo == null ||
                !dbPackage.isSameVersionWith(packageInfo) ||
                callback.onExcludePackage(packageInfo)) {
                RenreroState.database!!.deleteAntivirusPackage(dbPackage.packageName)
            } else {
                synced.add(packageInfo);
            }
        }

        // The entries in `synced` are the very objects taken from installedApps, so removeAll
        // finds them whatever equality PackageInfo uses.
        installedApps.removeAll(synced) // apps already populated from db
        // This is a synchronized list because coroutines on the pool threads add to it
        // concurrently. Entries are nullable because AntivirusPackageInfo.createFromPackage may return null.
        var packages = Collections.synchronizedList(mutableListOf<AntivirusPackageInfo?>())

        // The pool size comes from the config, or 1 when no config is set. A value below 1 makes
        // newFixedThreadPool throw IllegalArgumentException.
        val threadLimit = RenreroState.solteZoConfig?.syncCacheThreads ?: 1
        val executor = Executors.newFixedThreadPool(threadLimit)
        val dispatcher = executor.asCoroutineDispatcher()

        // runBlocking returns only after every launched child has finished, so `packages` is
        // complete before the inserts below. The parsing itself runs on the pool threads.
        runBlocking {
            // only analyze packages not excluded by the caller
            val notExcluded = installedApps.filter { !callback.onExcludePackage(it) }
            for (packageInfo in notExcluded) {
                launch(dispatcher) {
                    val apkFilePath = packageInfo.applicationInfo?.publicSourceDir;

                    // some packages won't have app infos or apkpath (e.g. android) or apk access is denied by system
                    if (packageInfo.applicationInfo == null || apkFilePath.isNullOrEmpty()) {
                        NLOKLog.e(TAG, "Package is ignored as there is no access to it: ${packageInfo.packageName}")
                    } else {
                        // A package with no readable path, or whose APK does not parse as valid,
                        // is logged and left out of the cache.
                        val apkFile = ApkFile.parse(apkFilePath)

                        if (apkFile.validApk) {
                            // createFromPackage may return null. The null is kept in the list and
                            // dropped at insert time.
                            packages.add(
                                AntivirusPackageInfo.createFromPackage(
                                    policyManager, packageManager, packageInfo, apkFile)
                            )
                        } else {
                            NLOKLog.e(TAG, "Failed to extract information for '${packageInfo.packageName}' from APK file '${apkFile.apkFilename}'")
                        }
                    }
                }
            }
        }

        // Closing the dispatcher shuts down its executor. Without this, every sync would leave a
        // pool of idle threads behind.
        dispatcher.close()

        // insert into database in chunks
        for (chunk in packages.chunked(64)) {
            // Each batch holds up to 64 entries minus nulls. 130 entries give batches of 64, 64
            // and 2, fewer if any are null.
            RenreroState.database!!.insertAntivirusPackages(chunk.filterNotNull())
        }

        // Every sync discards the upload candidates from earlier queries.
        RenreroState.database!!.clearUploadPackages() // clear upload db too

        // free memory
        installedApps.clear()
        packages.clear()

        // mark sync cache as completed
        this.synced = true
    }

    // Private APIs
    @Suppress("SameParameterValue")
    private fun scanInstalled(
        packageList: List<String>,
        callback: SolteZoQueryCallback
    ): SolteZoErrorCodes {
        // Without a sync, the caller gets onError and then onComplete with CACHE_NOT_SYNCHRONIZED
        // and no progress. The same code is returned, so the blocking overload can turn it into a
        // Failure.
        if (!synced) {
            NLOKLog.e(TAG, "Local cache not synchronized. Run syncCache() before making any query")

            val resultStatus = SolteZoErrorCodes.CACHE_NOT_SYNCHRONIZED
            callback.onError(SolteZoResult.Failure(resultStatus))
            callback.onComplete(resultStatus)

            return resultStatus
        }

        // Cleared at the start so a stop request from an earlier scan does not abort this one. A
        // stopScanRequest that arrives before this line is lost.
        cancelled = false
        val havePackages = mutableListOf<AntivirusPackageInfo>()
        val packageManager = context.packageManager;
        val policyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

        val installedPackages = packageManager.getInstalledPackages(packageFlags);
        val filteredPackages = mutableListOf<SolteZoDetection>()

        val missedPackages = mutableListOf<String>()
        val foundPackages = mutableListOf<String>()

        // detect not found packages
        packageList.forEach {
            // A name that is not installed is reported as NOT_FOUND from SYSTEM, and a name listed
            // twice gets two such entries. Each name scans the whole installed list.
            if (!installedPackages.any { pi -> pi.packageName == it }) {
                missedPackages.add(it)
            } else {
                foundPackages.add(it)
            }
        }

        missedPackages.forEach {
            filteredPackages.add(SolteZoDetection(
                it, SolteZoErrorCodes.OK,
                DetectionStatus.NOT_FOUND, null,
                SourceDetection.SYSTEM, null)
            )
        }

        // only query selected packages if needed. otherwise (packageList is empty) query all packages
        installedPackages
            .filter {
                // An empty packageList scans every installed package. Otherwise only the names
                // found above are scanned, each once, because the filter runs over
                // installedPackages rather than over packageList.
                packageList.isEmpty() || foundPackages.contains(it.packageName)
            }.forEach {
                val apkFilePath =
                    it.applicationInfo?.publicSourceDir;

                // Such a package gets no detection at all, so the caller may receive fewer results
                // than the names requested.
                if (it.applicationInfo == null || apkFilePath.isNullOrEmpty()) {
                    // some packages won't have app infos or apkpath (e.g. android) or apk access is denied by system
                    NLOKLog.e(TAG, "Package is ignored as there is no access to it: ${it.packageName}")
                } else if (cancelled) {
                    val resultStatus = SolteZoErrorCodes.USER_CANCELLATION
                    filteredPackages.add(
                        SolteZoDetection(
                            it.packageName,
                            resultStatus,
                            DetectionStatus.UNKNOWN,
                            null,
                            SourceDetection.UNKNOWN,
                            null
                        )
                    )
                } else {
                    // The cache is checked first. On a miss, such as an app installed after the
                    // last sync, the APK is parsed now and the row is stored so the next scan
                    // finds it.
                    var antivirusPackageInfo = RenreroState.database!!.findAntivirusPackage(it.packageName)
                    if (antivirusPackageInfo == null) {
                        antivirusPackageInfo = AntivirusPackageInfo.createFromPackage(policyManager, packageManager, it,
                            ApkFile.parse(apkFilePath))
                        if (antivirusPackageInfo != null) {
                            // store newly created hash
                            RenreroState.database!!.insertAntivirusPackage(antivirusPackageInfo)
                        }
                    }

                    // If no package info could be built, the app is reported UNKNOWN from SYSTEM
                    // with code OK, and the cloud is not queried.
                    if (antivirusPackageInfo == null) {
                        filteredPackages.add(
                            SolteZoDetection(
                                it.packageName,
                                SolteZoErrorCodes.OK,
                                DetectionStatus.UNKNOWN,
                                null,
                                SourceDetection.SYSTEM,
                                null
                            )
                        )
                    } else {
                        // if version are not same, don't bother checking
                        if (!antivirusPackageInfo.isSameVersionWith(it)) {
                            // The cached row belongs to another version of the app, so it is
                            // reported as CACHE_NEEDS_UPDATE instead of being sent to the cloud. A
                            // later syncCache replaces the row.
                            filteredPackages.add(
                                SolteZoDetection(
                                    it.packageName,
                                    SolteZoErrorCodes.CACHE_NEEDS_UPDATE,
                                    DetectionStatus.UNKNOWN,
                                    null,
                                    SourceDetection.CACHE,
                                    null
                                )
                            )
                        } else {
                            // cached result is still valid, use local result instead
                            if (antivirusPackageInfo.apcTTL >= System.currentTimeMillis()) {
                                // The checks run in order: cache, then certificate, then cloud.
                                // apcTTL is an absolute time in milliseconds, so a row stays valid
                                // until now passes it, and equality still counts as valid.
                                val packageInfo = antivirusPackageInfo.toSolteZoDetection(
                                    SourceDetection.CACHE
                                )
                                filteredPackages.add(packageInfo)
                            } else if (avkcCert?.verifyPackageInfo(antivirusPackageInfo) == true) {
                                // trusted by AVKC certificate, set result to clean
                                filteredPackages.add(
                                    SolteZoDetection(
                                        it.packageName,
                                        SolteZoErrorCodes.OK,
                                        DetectionStatus.CLEAN,
                                        null,
                                        SourceDetection.AVKCCERT,
                                        null
                                    )
                                )
                            } else {
                                // query cloud for this package
                                havePackages.add(antivirusPackageInfo)
                            }
                        }
                    }
                }
            }

        // push partial detections to callback
        callback.onProgress(SolteZoResult.Detections(filteredPackages))

        // if already cancelled; instead of pass it to checkHashes function, just push it the callback directly
        if (cancelled) {
            // A cancel during the loop reports the packages bound for the cloud as
            // USER_CANCELLATION and completes with OK. Unlike a cancel inside checkHashes, no
            // onError is sent.
            val detectionList = havePackages.map {
                it.toSolteZoDetection(
                    SolteZoErrorCodes.USER_CANCELLATION,
                    SourceDetection.UNKNOWN
                )
            }

            callback.onProgress(SolteZoResult.Detections(detectionList))
            callback.onComplete(SolteZoErrorCodes.OK)
        } else {
            // check package with avk server
            checkHashes(havePackages, callback, ApcCloudClient)
        }
        // Returns OK whenever the cache was synced, even if packages or chunks failed. Those
        // failures show only in the detections.
        return SolteZoErrorCodes.OK
    }

    /**
     * Sorts one path without using the network. The checks run in order: cancelled, missing file,
     * unreadable, not a valid APK, passes the certificate check (status CLEAN). Anything left
     * becomes a PackageInfo result for the cloud query.
     */
    private fun analyzeFile(path: String): AnalysisResult {
        if (cancelled) {
            val resultStatus = SolteZoErrorCodes.USER_CANCELLATION
            return AnalysisResult.Detection(
                SolteZoDetection(
                    path, resultStatus, DetectionStatus.UNKNOWN, null, SourceDetection.UNKNOWN, null)
            )
        }

        try {
            // Only File.exists is inside the try. A SecurityException caught here becomes an Error
            // result, which scanStored reports as FILE_READ_ACCESS_NOT_GRANTED.
            if (!File(path).exists()) {
                // If the path does not exist, report it as not found
                return AnalysisResult.Detection(
                    SolteZoDetection(
                        path, SolteZoErrorCodes.OK, DetectionStatus.NOT_FOUND, null, SourceDetection.SYSTEM, null)
                )
            }
        } catch (e: SecurityException) {
            NLOKLog.e(TAG, "Failed to read $path!!")
            return AnalysisResult.Error(e)
        }

        val apkFile = ApkFile.parse(path)

        // check only valid APKs
        if (!apkFile.validApk) {
            // If it's not valid, consider it unknown
            return AnalysisResult.Detection(
                SolteZoDetection(
                    path, SolteZoErrorCodes.OK, DetectionStatus.UNKNOWN, null, SourceDetection.UNKNOWN, null)
            )
        }

        // Call AVKC only if it's an APK
        if (avkcCert?.verifyApk(apkFile) == true) {
            NLOKLog.i(TAG, "Marked '${apkFile.apkFilename}' as trusted. Set result to clean")
            return AnalysisResult.Detection(
                SolteZoDetection(
                    path, SolteZoErrorCodes.OK, DetectionStatus.CLEAN, null, SourceDetection.AVKCCERT, null)
            )
        }

        // A null conversion also becomes an Error result, so scanStored reports it with the same
        // file-access code as a read failure.
        val packageInfo = apkFile.toAntivirusPackageInfo()
        return if (packageInfo != null) {
            AnalysisResult.PackageInfo(packageInfo)
        } else {
            AnalysisResult.Error(Throwable("No package info"))
        }
    }

    /** this function is used for canceling running scans*/
    private fun cancelScan() {
        // The flag is set before the cancel, so once the await throws, the scan loops already see
        // it and report the remaining work as cancelled. Cancelling a deferred that has already
        // finished has no effect.
        cancelled = true;
        if( this::deferred.isInitialized )
            deferred.cancel(CancellationException("On user demand"))
    }

    /**
     * `path` is both the upload-table key and the APK that is parsed. When the file is missing or
     * is not a valid APK, the row is deleted and null is returned, and uploadPackage then does
     * nothing more.
     */
    private fun prepareUpload(path: String):AntivirusPackageInfo? {
        val packageInfo = RenreroState.database!!.findUploadPackage(path)
        NLOKLog.d(TAG, "Package ---> $packageInfo")

        // make sure app file exists
        val packagePath = packageInfo.packagePath
        if (!File(packagePath).exists()) {
            RenreroState.database!!.deleteUploadPackage(path) // cleanup property
            NLOKLog.e(TAG, "@upload: App no longer on the device")
            return null
        }

        val apk = ApkFile.parse(path)
        if (!apk.validApk) {
            // cleanup property
            RenreroState.database!!.deleteUploadPackage(path)
            NLOKLog.e(TAG, "@upload: Apk file not valid")
            return null
        }
        return apk.toAntivirusPackageInfo()
    }

    // use this function for querying stored APK files
    private fun scanStored(paths: List<String>, callback: SolteZoQueryCallback) {
        // Runs two passes: every path is analyzed locally, then one checkHashes call handles the
        // rest. Detections are held back and pushed as one batch, but Error results are pushed at
        // once, so they can arrive before the detections of earlier paths.
        val packagesToCheck = mutableListOf<AntivirusPackageInfo>()
        val filteredPackages = mutableListOf<SolteZoDetection>()
        // Cleared for the same reason as in scanInstalled: an old stop request must not end this
        // scan.
        cancelled = false;

        NLOKLog.d(TAG, "Analyzing files: exclude non-APK, check integrity and extract metadata")
        val start = System.currentTimeMillis()
        for (path in paths) {
            val analyzedFileResult = analyzeFile(path)

            when (analyzedFileResult) {
                is AnalysisResult.PackageInfo -> {
                    packagesToCheck.add(analyzedFileResult.packageInfo)
                }

                is AnalysisResult.Detection -> {
                    filteredPackages.add(analyzedFileResult.detection)
                }

                is AnalysisResult.Error -> {
                    // Every Error result, including a missing package info, gets its own onError
                    // and a one-item batch with FILE_READ_ACCESS_NOT_GRANTED.
                    val resultStatus = SolteZoErrorCodes.FILE_READ_ACCESS_NOT_GRANTED
                    callback.onError(SolteZoResult.Failure(resultStatus))
                    callback.onProgress(
                        SolteZoResult.Detections(
                            listOf(
                                SolteZoDetection(
                                    path,
                                    resultStatus,
                                    DetectionStatus.UNKNOWN,
                                    null,
                                    SourceDetection.UNKNOWN,
                                    null
                                )
                            )
                        )
                    )
                }
            }
        }

        // Covers only local analysis; checkHashes logs its own timing.
        val time = System.currentTimeMillis() - start
        NLOKLog.d(TAG, "Took %.2fs to analyze and filter apks. ", (time / 1000.0f))

        // push partial detections to callback
        callback.onProgress(SolteZoResult.Detections(filteredPackages))

        // only call checkHashes when not cancelled
        if (cancelled) {
            // if cancelled, set result to ok and exit (partial results are already pushed earlier)
            callback.onComplete(SolteZoErrorCodes.OK)
        }
        else {
            // checkHashes sends onComplete itself, so this branch does not.
            checkHashes(packagesToCheck, callback, ApcCloudClient)
        }
    }

    // queries the package and uploads it if the server asks for it
    fun uploadInfo(packInfo: AntivirusPackageInfo, networkService: CloudApi) {
        // Blocks the caller for both the query and the upload. Any throwable, including a missing
        // file, is logged and returns early, which leaves the row in the upload table. A reply
        // without status "UPLOAD" or without a non-empty URL uploads nothing, yet the row is still
        // deleted and SUCCESS is logged.
        try {
            runBlocking {
                val result = networkService.queryPackage(packInfo)
                NLOKLog.d(TAG, "Result ---> $result")

                // check if upload link is available
                if (result != null && result.info.status == "UPLOAD" && (result.info.uploadURL?.length ?: 0) > 0) {

                    NLOKLog.d(TAG, "Upload ---> ${packInfo.packageName} <-> ${packInfo.packagePath} <-> ${result.info.uploadURL}")
                    // A null packagePath throws here and lands in the catch below.
                    val file = File(packInfo.packagePath!!)
                    if (!file.exists() || !file.isFile) {
                        throw Throwable("File ${file.absolutePath} doesn't exist on device!!")
                    }
                    networkService.upload(file, result.info.uploadURL!!)
                }
            }
        } catch (e: Throwable) {
            NLOKLog.e(TAG, "@upload: ERROR: ${e.message}")
            return
        }

        // cleanup property
        RenreroState.database!!.deleteUploadPackage(packInfo.packagePath!!)
        NLOKLog.i(TAG, "@upload: SUCCESS")
    }

    override fun uploadPackage(packagePath: String) {
        // When null is returned, prepareUpload has already logged why and deleted the row where it
        // applied.
        val packageInfo = prepareUpload(packagePath)
        if (packageInfo == null) {
            return
        }
        uploadInfo(packageInfo, ApcCloudClient)
    }

    /**
     * Reading this property deletes rows as it filters: those that cannot be uploaded, those from
     * a known store, and those whose ttl is at or before now. Unlike the cache check, equality
     * here counts as expired.
     */
    override val uploadPackages: List<UploadDataType> get() {
        val packageList = RenreroState.database!!.getUploadPackages()

        val uploadList = packageList.filter {
            // check if it's time to removed
            if (!it.canBeUploaded() ||
                it.isFromKnownStore(context, it.packageName) ||
                it.ttl <= System.currentTimeMillis()) {
                RenreroState.database!!.deleteUploadPackage(it.packagePath) // cleanup property
                return@filter false
            } else {
                return@filter true
            }
        }.map { UploadDataType(it.packageName, it.packagePath) }

        // Returns a new list on every read, built from the rows that survived the filter.
        return uploadList.toMutableList()
    }

    /**
     * The outcome of analyzeFile. scanStored handles each variant: Detection is reported as is,
     * PackageInfo goes to the cloud query, and Error is reported as a file-access failure.
     */
    sealed class AnalysisResult {
        data class Detection(val detection: SolteZoDetection) : AnalysisResult()
        data class Error(val exception: Throwable) : AnalysisResult()
        data class PackageInfo(val packageInfo: AntivirusPackageInfo) : AnalysisResult()
    }

    /**
     * Collects every onProgress batch into one list and ignores onError. scanInstalled runs to the
     * end on this thread, so the list is complete when it returns. Only CACHE_NOT_SYNCHRONIZED
     * turns into a Failure; other problems show as per-item codes.
     */
    override fun queryInstalledAPKsSync(packageNames: List<String>): SolteZoResult {
        val list = mutableListOf<SolteZoDetection>()
        val callback = object : SolteZoQueryCallback {
            override fun onError(errorCode: SolteZoResult.Failure?) {}
            override fun onProgress(results: SolteZoResult.Detections?) {
                results?.let{
                   list.addAll(it.detections)
                }
            }
            override fun onComplete(resultStatus: SolteZoErrorCodes?) {}
        }
        val errorCodes = scanInstalled(packageNames, callback)
        return if (errorCodes != SolteZoErrorCodes.OK)
            SolteZoResult.Failure(errorCodes)
        else
            SolteZoResult.Detections(list)
    }

    /**
     * Always returns Detections, even when every path failed. Errors appear only as per-item
     * codes, because the returned status is not checked.
     */
    override fun queryStoredAPKs(packageNames: List<String>): SolteZoResult {
        val list = mutableListOf<SolteZoDetection>()
        val callback = object : SolteZoQueryCallback {
            override fun onError(errorCode: SolteZoResult.Failure?) {}
            override fun onProgress(results: SolteZoResult.Detections?) {
                results?.let{
                    list.addAll(it.detections)
                }
            }
            override fun onComplete(resultStatus: SolteZoErrorCodes?) {}
        }
        this.queryStoredAPKs(packageNames, callback)
        return SolteZoResult.Detections(list)
    }

}
