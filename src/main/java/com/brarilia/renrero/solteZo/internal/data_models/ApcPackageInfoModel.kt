/*
 * Builds the Gson-serializable package report from a stored AntivirusPackageInfo: fromPackageInfo
 * copies its fields into a PackageInfo, wraps that with dex size, parent hash and signatures in a
 * GenData, and pairs the result with the package size.
 */
package com.brarilia.renrero.solteZo.internal.data_models

import com.brarilia.renrero.internal.db.AntivirusPackageInfo
import com.google.gson.annotations.SerializedName

internal data class ApcPackageInfoModel(
    @SerializedName("size") var size: Long,
    @SerializedName("gen_data") var genData: GenData
) {
    companion object {
        /**
         * Maps a set flag to 1 and a cleared flag to null, so a false flag yields no value rather
         * than 0.
         */
        private fun getIntValue(enabled: Boolean): Int? {
            return if (enabled) 1 else null
        }

        fun fromPackageInfo(pkgInfo: AntivirusPackageInfo): ApcPackageInfoModel {
            val packageInfo = PackageInfo(
                pkgInfo.packageName,
                pkgInfo.versionName,
                pkgInfo.versionCode.toLong(),
                pkgInfo.packageInstaller,
                pkgInfo.homeActivity,
                pkgInfo.launcherActivity,
                pkgInfo.launcherIconPresent,
                pkgInfo.deviceAdmin,
                pkgInfo.systemApp,
                pkgInfo.sdkMinVersion,
                pkgInfo.sdkTargetVersion,
                getIntValue(pkgInfo.randomActivityName),
                getIntValue(pkgInfo.randomApplicationName),
                getIntValue(pkgInfo.randomActionName),
                getIntValue(pkgInfo.randomServiceName),
                getIntValue(pkgInfo.maskedDeviceAdmin),
            )
            // Signatures are stored as one comma-joined string; splitting turns "a,b" into
            // ["a","b"], and a null string stays null.
            val genData =
                GenData(
                    pkgInfo.dexSize,
                    pkgInfo.parent_apk_sha256,
                    packageInfo,
                    pkgInfo.signatures?.split(",")
                )
            return ApcPackageInfoModel(pkgInfo.size, genData)
        }
    }
}
