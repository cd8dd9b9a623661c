package com.brarilia.renrero.solteZo

import com.brarilia.renrero.InitStatus

/**
 * The public API representing the Protection Cloud SDK.
 *
 * All public methods can be found within this interface.
 */
interface SolteZo {

    /**
     * Init status of the SDK can be checked with this property, to see whether init is completed successfully.
     */
    val initStatus: InitStatus

    /**
     * Init Error code of the SDK can be checked with this property, to see the init status error code
     */
    val initErrorCode: SolteZoErrorCodes

    /**  Method to retrieve currently pending tasks to be uploaded.
     *   @return The list of UploadDataType currently available
     */
    val uploadPackages: List<UploadDataType>

    /**
     * Synchronous method that performs a cache lookup and cloud query for given package names.
     * Cached results will be provided first, scans pending on the cloud will be concatenated afterward.
     *
     * @param pkgNames packages to query.
     *
     * @return an object with an error code or a set of detections.
     */
    fun queryInstalledAPKsSync(pkgNames: List<String> = emptyList()): SolteZoResult

    /**
     * Asynchronous counterpart of [queryInstalledAPKsSync].
     *
     * This method sends an asynchronous query to the cloud, and will return the detection results when it is successfully completed.
     * Cached results will be provided first, scans pending on the cloud will be returned
     * separately (to declare as persistent keys to be stored) within the same callback.
     *
     * @param pkgNames packages to query.
     *
     * @param callback with error code or updated detection status.
     */
    fun queryInstalledAPKsSync(pkgNames: List<String> = emptyList(), callback: SolteZoQueryCallback)

    /**
     * Retrieves the latest cached detection results given pending scans are ready to be catched.
     *
     * @param pkgNames packages to query.
     *
     * @return an object with an error code or a set of detections.
     */
    fun queryStoredAPKs(pkgNames: List<String> = emptyList()): SolteZoResult

    /**
     * Asynchronous counterpart of [queryStoredAPKs].
     *
     * @param pkgNames packages to query.
     *
     * @param callback with error code or updated detection status.
     */
    fun queryStoredAPKs(pkgNames: List<String> = emptyList(), callback: SolteZoQueryCallback)

    /**
     * Synchronous method that performs single package upload request.
     *
     * @param pkgName  package to upload.
     */
    fun uploadPackage(pkgName: String)

    /**
     * Asynchronous method that returns the package names with detections. The query scans results matching the time frame specified within SDK configuration object and cache readiness.
     *
     * Ones querying non-cached data, the callback will also provide information about the fulfilled percentage.
     *
     * @param callback for query operation with the updated detection resuls, or error code.
     */
    fun syncCache(callback: SolteZoSyncCallback)

    /**
     * Synchronous method to stop the package upload requests.
     */
    fun stopScanRequest()
}
