/*
 * Holds four nullable fields that Gson maps to and from snake_case JSON keys through
 * SerializedName.
 */
package com.brarilia.renrero.solteZo.internal.data_models

import com.google.gson.annotations.SerializedName

internal data class GenData(
    @SerializedName("dex_size")
    var dexSize: Long?,
    @SerializedName("parent_apk_sha256")
    var parentApkSha256: String?,
    @SerializedName("package_info")
    var packageInfo: PackageInfo?,
    @SerializedName("certificate_hash")
    var certificateHash: List<String>?
) {
    /**
     * True only when all four are null; an empty certificate list still counts as present.
     */
    fun isEmpty(): Boolean =
        dexSize == null && parentApkSha256 == null && packageInfo == null && certificateHash == null
}
