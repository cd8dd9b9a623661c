/*
 * Sets up a local scanning library keyed by a subscription expiry value and keeps its module up to
 * date, reporting each finished check to one stored callback. Construction launches a background
 * attempt to initialize the scanner. runUpdateCheck compares the remote module version with the
 * version saved in the gateway, and when they differ or the saved status is not UPLOAD_SUCCESS it
 * runs initialization and then runComponentUpdate. The gateway holds the shared state, namely the
 * saved version string and the upload status. initializeScanner takes a mutex, so the init block
 * and startUploadCheck never build the library at the same time.
 */
package app.antivirus4

import android.content.Context
import app.scanner.api.AntivirusTask
import app.scanner.api.ScanResult
import app.scanner.api.UploadStatus.UPLOADING
import app.scanner.api.UploadStatus.UPLOAD_FAILURE
import app.scanner.api.UploadStatus.UPLOAD_SUCCESS
import com.brarilia.renrero.InitStatus
import com.brarilia.renrero.RenreroConfig
import com.brarilia.renrero.RenreroLibController
import com.brarilia.renrero.localScanner.LocalScannerConfig
import com.brarilia.renrero.updater.UpdaterConfig
import com.brarilia.renrero.updater.UpdaterController
import com.brarilia.renrero.updater.UpdaterResult
import app.network.NetworkUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import antivirus.AntivirusGateway
import shield.ShieldSubscriptionGateway

@OptIn(KoinInternalApi::class)
class AntivirusManager(
    private val context: Context,
    private val networkUtils: NetworkUtils,
    private val antivirusGateway: AntivirusGateway,
    private val subscriptionGateway: ShieldSubscriptionGateway,
) : AntivirusTask, KoinComponent {

    /**
     * Resolved from Koin's root scope on first access, so it must be registered before any
     * callback or update check reads it; every caller and callback then gets this one instance.
     */
    private val scanModule: ScanResult by lazy {
        getKoin().scopeRegistry.rootScope.get(
            qualifier = null,
            clazz = ScanResult::class,
            parameters = null
        )
    }
    private val updater: UpdaterController by lazy {
        getKoin().scopeRegistry.rootScope.get(
            qualifier = null,
            clazz = UpdaterController::class,
            parameters = null
        )
    }
    /**
     * Becomes true only after a build whose status is not FAILED, and is checked and set under
     * initMutex in initializeScanner.
     */
    private var initialized = false
    private val initMutex = Mutex()
    /**
     * Replaced by each runUpdateCheck call and cleared by clear(); uploadResults and
     * startUploadCheck invoke whatever is stored when they finish, or nothing if it is null.
     */
    private var resultCallback: ((ScanResult) -> Unit)? = null
    private val scope = CoroutineScope(Dispatchers.Default)

    init {
        scope.launch {
            // Only the first emitted expiry is used; when it is null nothing is initialized here,
            // and startUploadCheck tries again later.
            subscriptionGateway.observeExpiry().first()?.also {
                initializeScanner(context.applicationContext, it.toString())
            }
        }
    }

    override fun init() = Unit

    /**
     * Both versions are digit-only strings, so a remote "2.1.0" becomes "210" before the
     * comparison. Either branch returns scanModule, and the Boolean from startUploadCheck is
     * dropped, so callers get the same object whether the update worked or not.
     */
    override suspend fun runUpdateCheck(callback: (ScanResult) -> Unit): ScanResult {
        resultCallback = callback
        val currentVersion = updater.getRemoteVersionForModule(RenreroLibController.localScannerController.updateModule)
            .toString().extractDigits()
        val uploadVersion = antivirusGateway.observeFirebaseUuid().first()

        return if ((currentVersion == uploadVersion).not() or (antivirusGateway.observeUploadStatus().first() != UPLOAD_SUCCESS)) {
            scope.async {
                startUploadCheck(this).await()
                scanModule
            }.await()
        } else {
            resultCallback?.invoke(scanModule)
            scanModule
        }
    }

    override suspend fun uploadResults() {
        withContext(Dispatchers.Default) {
            // UPLOADING is saved only when online; runComponentUpdate then overwrites it with the
            // final status, and the callback runs only on success.
            if (networkUtils.isOnline()) {
                antivirusGateway.saveUploadStatus(UPLOADING)
            }
            if (runComponentUpdate()) {
                resultCallback?.invoke(scanModule)
            }
        }
    }

    /**
     * Initialization comes before the update, and each step returns false early. A null expiry
     * counts as failed initialization, and in that case no status is written. UPLOAD_SUCCESS is
     * saved and the callback invoked only after both steps succeed.
     */
    private fun startUploadCheck(scope: CoroutineScope) =
        scope.async(Dispatchers.Default) {
            (async {
                subscriptionGateway.observeExpiry().first()?.let {
                    initializeScanner(context.applicationContext, it.toString())
                } ?: false
            }.await()).also { initialized ->
                if (initialized.not()) return@async false
            }
            (async {
                runComponentUpdate()
            }.await()).also { uploadedVersion ->
                if (uploadedVersion.not()) return@async false
            }
            antivirusGateway.saveUploadStatus(UPLOAD_SUCCESS)
            resultCallback?.invoke(scanModule)
            true
        }

    /**
     * Clears the scanner instances before any update. When online, DONE and UP_TO_DATE count as
     * success and save the remote version's digits. When offline, the result is true only if the
     * last saved status was UPLOAD_SUCCESS.
     */
    private suspend fun runComponentUpdate(): Boolean {
        return withContext(Dispatchers.Default) {
            (async {
                var result = false
                RenreroLibController.localScannerController.clearInstances()
                if (networkUtils.isOnline()) {
                    val avUpdateResult = updater.updateComponent(RenreroLibController.localScannerController.updateModule)
                    result = when (avUpdateResult) {
                        UpdaterResult.DONE -> true
                        UpdaterResult.UP_TO_DATE -> true
                        else -> false
                    }
                    if (result) {
                        antivirusGateway.saveFirebaseUuid(
                            updater.getRemoteVersionForModule(RenreroLibController.localScannerController.updateModule)
                                .toString().extractDigits()
                        )
                    } else {
                        // A failed update still counts as success while a stored version other than "-1" exists
                        result = antivirusGateway.observeFirebaseUuid().first() != "-1"
                        if (result.not()) {
                            antivirusGateway.saveUploadStatus(UPLOAD_FAILURE)
                        }
                    }
                } else {
                    result = antivirusGateway.observeUploadStatus().first() == UPLOAD_SUCCESS
                    if (result.not()) {
                        antivirusGateway.saveUploadStatus(UPLOAD_FAILURE)
                    }
                }
                // Writes the outcome on every path, so after this call the stored status always
                // matches the returned Boolean.
                antivirusGateway.saveUploadStatus(if (result) UPLOAD_SUCCESS else UPLOAD_FAILURE)
                result
            }.await())
        }
    }

    suspend fun initializeScanner(context: Context, productCode: String): Boolean {
        initMutex.withLock {
        // A second call after a successful build returns true without rebuilding.
        if (isInitialized().not()) {
            val initBuilder = RenreroLibController.initialize(context)
                .add(RenreroConfig.Builder(context))
                .add(
                    LocalScannerConfig.Builder(context)
                        .setKeyPath(getBrariliaDataPath())
                        .setVdfPath(getVdfPath())
                        .setDetectAdspy(true)
                        .setDetectAdware(true)
                        .setDetectAppl(true)
                        .setDetectPfs(true)
                        .setDetectPua(true)
                        .setDetectSpr(true)
                        .setProductCode(productCode)
                )
                .add(UpdaterConfig.Builder(context).setReadTimeout(30_000).setConnectTimeout(30_000))
            initBuilder.build()
            val status = RenreroLibController.localScannerController.initializationStatus
            // Returning here leaves the lock and leaves initialized false, so the next call
            // retries the full build.
            if (status == InitStatus.FAILED) {
                return false
            }
            setInitialized(true)
        }
        }
        return true
    }

    fun isInitialized(): Boolean {
        return initialized
    }

    fun setInitialized(flag: Boolean) {
        this.initialized = flag
    }

    override fun clear() {
        resultCallback = null
    }

    // Keeps only the digits of the string
    private fun String.extractDigits() = "\\d".toRegex().findAll(this).map { it.value }.joinToString("")

    /**
     * Points at the same "brarilia" directory under the app data dir that getVdfPath uses as the
     * parent of "vdf".
     */
    private fun getBrariliaDataPath(): String = File(context.applicationInfo.dataDir, "brarilia").absolutePath

    private fun getVdfPath(): String {
        val brariliaPath = File(context.applicationInfo.dataDir, "brarilia")
        val vdfPath = File(brariliaPath, "vdf")
        // mkdirs also creates the "brarilia" parent, which the key path points to but never creates
        // itself.
        if (vdfPath.exists().not()) {
            vdfPath.mkdirs()
        }
        // Returns the absolute path whether the directory already existed or was just created.
        return vdfPath.absolutePath
    }
}
