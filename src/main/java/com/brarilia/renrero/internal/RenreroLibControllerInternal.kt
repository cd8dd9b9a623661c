/*
 * Keeps one lazily created instance of each of four controllers and runs the library's one-time
 * setup and teardown. initializeLib must come first: it attaches shared preferences, loads the
 * internal config, extracts the "antivirus" assets under config.assertPath and loads the native
 * library, and marks RenreroState initialized only when all of that succeeds. Each getter hands
 * back the cached controller, and a non-null config resets that controller and builds a new one.
 * reset tears down the controllers, the database, the preferences and the extracted files, then
 * clears the flag. updateLocalCache keeps the database's package records in step with package
 * added and removed actions.
 */
package com.brarilia.renrero.internal

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.brarilia.renrero.InitStatus
import com.brarilia.renrero.RenreroConfig
import com.brarilia.renrero.RenreroLibController
import com.brarilia.renrero.internal.apktool.ApkFile
import com.brarilia.renrero.internal.db.AntivirusPackageInfo
import com.brarilia.renrero.internal.log.NLOKLog
import com.brarilia.renrero.localScanner.LocalScannerConfig
import com.brarilia.renrero.localScanner.LocalScannerController
import com.brarilia.renrero.localScanner.internal.LocalScannerControllerImpl
import com.brarilia.renrero.plugins.AVKCCertConfig
import com.brarilia.renrero.plugins.AVKCCertController
import com.brarilia.renrero.solteZo.SolteZoConfig
import com.brarilia.renrero.solteZo.SolteZoController
import com.brarilia.renrero.updater.UpdaterConfig
import com.brarilia.renrero.updater.UpdaterController
import com.brarilia.renrero.updater.module.Module
import app.assets.AssetExtractor
import app.assets.FileUtils
import app.init.RenreroState
import app.update.net.ModuleUpdater
import app.update.net.Updater
import lantenor.whitelist.LanteNorControllerImpl
import ralvorio.SolteZoControllerImpl
import java.io.File
import java.io.IOException
import java.util.LinkedList

internal object RenreroLibControllerInternal {

    private const val TAG = "MavLibController"

    private var _avkccertController: AVKCCertController? = null
    private var _localScannerController: LocalScannerController? = null
    private var _solteZoController: SolteZoController? = null
    private var _updaterController: UpdaterController? = null

    internal fun checkIfRecoveryIsRequired() {
        if (!RenreroState.initialized)
            return

        // Only the local scanner and certificate controllers give modules here, and a controller
        // not yet created adds a null entry to the list.
        val updateModules = LinkedList<Module?>().also {
            it.add(_localScannerController?.updateModule)
            it.add(_avkccertController?.updateModule)
        }

        // initializeLib attaches preferences before it sets the initialized flag, so prefs is
        // expected to be non-null once the check above passes.
        Updater.recover(RenreroState.prefs!!, updateModules)
    }

    internal fun getAVKCCertController(context: Context? = null, config: AVKCCertConfig? = null): AVKCCertController {
        // A non-null config replaces the controller, while a null config returns the existing one
        // even if a different context is passed. For example, (ctx, cfgA) creates it, () returns
        // the same instance, and (ctx, cfgB) resets it and creates a new one.
        if (config != null && _avkccertController != null) {
            (_avkccertController as LanteNorControllerImpl).resetConfiguration()
            _avkccertController = null
        }

        if (_avkccertController == null) {
            _avkccertController = LanteNorControllerImpl(context, config)
        }

        return _avkccertController!!
    }

    /**
     * Uses the same replace-on-new-config rule as the certificate controller, but takes no
     * context.
     */
    fun getLocalScannerController(config: LocalScannerConfig? = null): LocalScannerController {
        if (config != null && _localScannerController != null) {
            (_localScannerController as LocalScannerControllerImpl).resetConfiguration()
            _localScannerController = null
        }

        if (_localScannerController == null) {
            _localScannerController = LocalScannerControllerImpl(config)
        }

        return _localScannerController!!
    }

    /**
     * Uses the same replace-on-new-config rule, and a null context is passed straight to the new
     * instance.
     */
    fun getSolteZoController(context: Context? = null, config: SolteZoConfig? = null): SolteZoController {
        if (config != null && _solteZoController != null) {
            (_solteZoController as SolteZoControllerImpl).resetConfiguration()
            _solteZoController = null
        }

        if (_solteZoController == null) {
            _solteZoController = SolteZoControllerImpl(context, config)
        }

        return _solteZoController!!
    }

    /**
     * Uses the same replace-on-new-config rule for the module updater.
     */
    fun getUpdaterController(context: Context? = null, config: UpdaterConfig? = null): UpdaterController {
        if (config != null && _updaterController != null) {
            (_updaterController as ModuleUpdater).resetConfiguration()
            _updaterController = null
        }

        if (_updaterController == null) {
            _updaterController = ModuleUpdater(context, config)
        }

        return _updaterController!!
    }

    internal fun initializeLib(ctx: Context, config: RenreroConfig) {
        // A second call is ignored even if its config differs, so reset must run before the
        // library can be set up again with new values.
        if (RenreroState.initialized) {
            NLOKLog.w(TAG, "RenreroLibController already initialized. New configuration is ignore.")
            return
        }

        // Preferences are attached before extraction because AssetExtractor receives
        // RenreroState.prefs.
        RenreroState.attachPreferences(ctx.getSharedPreferences("renrero_prefs", Context.MODE_PRIVATE))
        RenreroState.internalConfig = InternalConfig.loadConfig(ctx)

        try {
            // A relative assertPath is resolved against the process's working directory.
            val avFolderName = File(config.assertPath).absolutePath
            AssetExtractor.extract(ctx.assets, "antivirus", avFolderName, RenreroState.prefs!!)
            System.loadLibrary("antivirus")
        } catch (e: IOException) {
            NLOKLog.w(TAG, "Failed to extract assets files: " + e.message)
            return
        } catch (e: UnsatisfiedLinkError) {
            NLOKLog.e(TAG, "Unable to load native av lib: " + e.message)
            return
        }

        // Both fields are set only after the native library has loaded.
        RenreroState.initialized = true
        RenreroState.config = config
    }

    internal fun reset(resetPreferences: Boolean = false) {
        (_updaterController as? ModuleUpdater)?.resetConfiguration(resetPreferences)
        _updaterController = null

        (_localScannerController as? LocalScannerControllerImpl)?.resetConfiguration(resetPreferences)
        _localScannerController = null

        (_solteZoController as? SolteZoControllerImpl)?.resetConfiguration(resetPreferences)
        _solteZoController = null

        (_avkccertController as? LanteNorControllerImpl)?.resetConfiguration(resetPreferences)
        _avkccertController = null

        RenreroState.database?.reset(resetPreferences)

        RenreroState.database = null
        // commit writes synchronously, so the preferences are cleared before the method goes on.
        RenreroState.prefs?.edit()?.clear()?.commit()

        // Deletes the extracted asset folder, but RenreroState.config itself is left in place.
        RenreroState.config?.apply { FileUtils.deleteDirectory(File(assertPath)) }

        RenreroState.initialized = false
    }

    fun updateLocalCache(context: Context, packageName: String, action: String) {
        // Only a FAILED status stops processing; any other status goes on. Reaching the controller
        // through RenreroLibController can create it here.
        if (RenreroLibController.solteZoController.getInitializationStatus() == InitStatus.FAILED) {
            NLOKLog.e(TAG, "SolteZo is not initialized");
            return
        }

        NLOKLog.d(TAG, "Received action '$action' for package '$packageName'")

        when (action) {
            Intent.ACTION_PACKAGE_REMOVED -> {
                try {
                    // If the database is null, the resulting exception is caught and logged below.
                    val db = RenreroState.database!!
                    db.deleteAntivirusPackage(packageName)
                } catch (e: Exception) {
                    NLOKLog.e(TAG, "Unexpected error: $e")
                }
            }

            Intent.ACTION_PACKAGE_ADDED -> {
                val pm = context.packageManager
                val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

                try {
                    // GET_SIGNING_CERTIFICATES needs Android 9 or later, and a package that is no
                    // longer installed throws NameNotFoundException, which the catch below logs.
                    val packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    val applicationInfo = packageInfo.applicationInfo
                    if (applicationInfo == null) {
                        NLOKLog.w(TAG, "Application info is null for package '$packageName'")
                        return
                    }
                    // publicSourceDir is the path of the base APK, which ApkFile then parses.
                    val pkgApk: String = applicationInfo.publicSourceDir

                    val apkFile = ApkFile.parse(pkgApk)
                    if (apkFile.error) {
                        NLOKLog.e(TAG, "Failed to extract information for '$packageName' from APK file '${apkFile.apkFilename}'")
                        return
                    }

                    val pkgInfo = AntivirusPackageInfo.createFromPackage(dpm, pm, packageInfo, apkFile)
                    // createFromPackage can return null, and then no record is inserted.
                    if (pkgInfo != null) {
                        val db = RenreroState.database!!
                        db.insertAntivirusPackage(pkgInfo)
                    }
                } catch (e: Exception) {
                    NLOKLog.e(TAG, "Unexpected error: $e")
                }
            }

            else -> {
                NLOKLog.w(TAG, "Unknown action: '$action'")
            }
        }
    }
}
