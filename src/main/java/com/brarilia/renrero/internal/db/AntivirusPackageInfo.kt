/*
 * Builds a scan record for an installed Android package by combining PackageManager metadata,
 * DevicePolicyManager admin status, file hashes of the APK and of its installer's APK, and
 * manifest analysis from an ApkFile. Detection fields start as placeholders: null detection,
 * UNKNOWN category, TTL 0 and result "UNKNOWN". The toSolteZoDetection methods later turn the
 * record into a SolteZoDetection keyed by package name or file path.
 */
package com.brarilia.renrero.internal.db

import android.app.admin.DevicePolicyManager
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.annotation.Keep
import com.brarilia.renrero.internal.apktool.ApkFile
import com.brarilia.renrero.solteZo.DetectionStatus
import com.brarilia.renrero.solteZo.SolteZoDetection
import com.brarilia.renrero.solteZo.SolteZoErrorCodes
import com.brarilia.renrero.solteZo.SourceDetection
import app.assets.HashUtils
import java.io.File

@Keep
data class AntivirusPackageInfo(
    var packageName: String,
    var versionName: String?,
    var versionCode: Int,
    var packageInstaller: String?,
    var installDate: Long,
    var lastUpdateDate: Long,
    var homeActivity: String?,
    var launcherActivity: String?,
    var launcherIconPresent: Int?,
    var deviceAdmin: Int?,
    var systemApp: Int?,
    var sdkMinVersion: Int,
    var sdkTargetVersion: Int,
    var sha256: String,
    var dexSize: Long,
    var size: Long,
    var parent_apk_sha256: String?,
    var apcDetection: String?,
    var apcCategory: Int,
    var apcTTL: Long,
    var signatures: String?,
    var randomActivityName: Boolean,
    var randomApplicationName: Boolean,
    var randomActionName: Boolean,
    var randomServiceName: Boolean,
    var maskedDeviceAdmin: Boolean,
    var status: String,
    //validation
    var validZipAligned: Boolean,
    var validSignatures: Boolean,
    var result: String,
    var avkccert_version: String
) {

    /**
     * Declared outside the primary constructor, so this and packagePath are left out of the data
     * class equals, hashCode, copy and toString.
     */
    var isInstalled: Boolean = false
    var packagePath: String? = null

    companion object {
        @JvmStatic
        fun fromPackageInfo(
            dpm: DevicePolicyManager,
            pm: PackageManager,
            pi: PackageInfo,
            apkFile: ApkFile
        ) = createFromPackage(dpm, pm, pi, apkFile)

        // Order-independent comparison: both lists are sorted before being compared pairwise
        private fun List<String>.sameElements(other: List<String>): Boolean {
            // The size check is needed because zip stops at the shorter list, so without it ["a"]
            // would match ["a","b"]. Sorting makes order irrelevant: ["b","a"] vs ["a","b"] gives
            // true. Duplicates count: ["a","a","b"] vs ["a","b","b"] gives false.
            if (this.size != other.size) return false
            return this.sorted().zip(other.sorted()).all { it.first == it.second }
        }

        /**
         * Returns null when the installed APK cannot be hashed. Otherwise the record is marked
         * installed and carries its source path.
         */
        fun createFromPackage(
            dpm: DevicePolicyManager,
            pm: PackageManager,
            pkgInfo: PackageInfo,
            apkFile: ApkFile
        ): AntivirusPackageInfo? {
            val appInfo = pkgInfo.applicationInfo
            val launcherPackageName: String? =
                pm.getLaunchIntentForPackage(pkgInfo.packageName)?.component?.className
            var installedFileHash: String = "Not installed"
            var installedSignatures: List<String> = emptyList()
            var isDeviceAdmin = dpm.activeAdmins?.any { it.packageName == pkgInfo.packageName } == true
            // Requires pkgInfo.applicationInfo to be present; if it is null, the !! throws instead
            // of returning null.
            val file = File(appInfo!!.publicSourceDir)
            val size = file.length()
            // The lambda yields Unit, so the elvis return fires only when sha256File itself
            // returns null.
            HashUtils.sha256File(file)?.let { hash ->
                installedFileHash = hash
            } ?: return null
            val mainActivity: String? = apkFile.androidManifest.getMainActivity()
            // A launcher activity declared in the manifest wins; otherwise the class name of the
            // launch intent's component is used.
            val launcherActivity: String? = apkFile.androidManifest.getLauncherActivity() ?: launcherPackageName
            // hash of the installer's own APK
            var packageInstaller: String? = ""
            // packageInstaller starts as "" and keeps that value only if getInstallerPackageName
            // throws. Any exception during the lookup, such as an installer that is no longer
            // installed, yields a null parent hash, as does a null or empty installer name.
            val parent_apk_sha256 : String? = try {
                packageInstaller = pm.getInstallerPackageName(pkgInfo.packageName)
                packageInstaller?.let { installerPackage ->
                    if (installerPackage.isNotEmpty()) {
                        val pi = pm.getPackageInfo(installerPackage, 0)
                        if (pi.applicationInfo != null) {
                            HashUtils.sha256File(File(pi.applicationInfo!!.publicSourceDir))
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }
            }catch (e:Exception)
            {
                null
            }

            // With no signingInfo the list stays empty, so the stored signatures become "" and
            // validSignatures compares an empty list with the APK's parsed signatures.
            pkgInfo.signingInfo?.apkContentsSigners?.let {
                installedSignatures = it.map { sig -> HashUtils.sha256(sig.toByteArray()) }
            }

            // homeActivity falls back to the manifest main activity. The flag fields are stored as
            // 1 or 0, and a source path containing "/system" marks a system app. validSignatures
            // requires the installed signer hashes to equal apkFile.signatures as a multiset and
            // apkFile.validSignatures to be true.
            return AntivirusPackageInfo(
                pkgInfo.packageName,
                pkgInfo.versionName, //versionName
                pkgInfo.versionCode, //versionCode
                packageInstaller, //packageInstaller
                pkgInfo.firstInstallTime, //installTime
                pkgInfo.lastUpdateTime, //lastUpdatedTime
                launcherActivity ?: mainActivity, //homeActivity
                launcherActivity, //launcherActivity
                if (launcherActivity != null) 1 else 0, //launcherIconPresent
                if (isDeviceAdmin) 1 else 0, //deviceAdmin
                if (appInfo.publicSourceDir.contains("/system")) 1 else 0, //SystemApp
                appInfo.minSdkVersion,
                appInfo.targetSdkVersion,
                installedFileHash,
                apkFile.dexSize,
                size,
                parent_apk_sha256,
                null,
                DetectionStatus.UNKNOWN.id,
                0,
                installedSignatures.joinToString(),
                apkFile.androidManifest.getRandomNameInfo().hasRandomActivityName(),
                apkFile.androidManifest.getRandomNameInfo().hasRandomApplicationName(),
                apkFile.androidManifest.getRandomNameInfo().hasRandomActionName(),
                apkFile.androidManifest.getRandomNameInfo().hasRandomServiceName(),
                apkFile.androidManifest.getPermissionInfo().hasBindDeviceAdmin(),
                "",
                validZipAligned = apkFile.validZipAligned,
                validSignatures = installedSignatures.sameElements(apkFile.signatures) && apkFile.validSignatures,
                result = "UNKNOWN",
                avkccert_version = ""
            ).apply {
                packagePath = appInfo.publicSourceDir
                isInstalled = true
            }
        }
    }

    /**
     * A null pInfo, or any difference in versionCode, last update time or first install time,
     * means the stored record does not describe that package state.
     */
    fun isSameVersionWith(pInfo: PackageInfo?): Boolean {
        if (pInfo == null) return false
        return pInfo.versionCode == this.versionCode &&
                pInfo.lastUpdateTime == this.lastUpdateDate &&
                pInfo.firstInstallTime == this.installDate
    }

    /**
     * The package name is the identifier when the record is installed or has no path. Otherwise
     * packagePath is used: isInstalled=false with packagePath "/sdcard/x.apk" reports
     * "/sdcard/x.apk". Records from createFromPackage always take the first branch, and
     * apcCategory is mapped back through DetectionStatus.valueOf.
     */
    fun toSolteZoDetection(source: SourceDetection): SolteZoDetection =
        if (isInstalled || packagePath == null) {
            SolteZoDetection(
                this.packageName,
                SolteZoErrorCodes.OK,
                DetectionStatus.valueOf(this.apcCategory),
                this.apcDetection,
                source
            )
        } else {
            SolteZoDetection(
                this.packagePath!!,
                SolteZoErrorCodes.OK,
                DetectionStatus.valueOf(this.apcCategory),
                this.apcDetection,
                source
            )
        }

    /**
     * Uses the same identifier choice as the overload above but reports the caller's error code
     * instead of OK.
     */
    fun toSolteZoDetection(errorCode: SolteZoErrorCodes, source: SourceDetection) =
        if (isInstalled || packagePath == null) {
            SolteZoDetection(
                this.packageName,
                errorCode,
                DetectionStatus.valueOf(this.apcCategory),
                this.apcDetection,
                source
            )
        } else {
            SolteZoDetection(
                this.packagePath!!,
                errorCode,
                DetectionStatus.valueOf(this.apcCategory),
                this.apcDetection,
                source
            )
        }
}
