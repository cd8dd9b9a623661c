/*
 * Request body that Gson serializes under the sha256, metadata and flags keys.
 */
package com.brarilia.renrero.solteZo.internal.data_models

import com.google.gson.annotations.SerializedName

/**
 * Request model that holds package information keyed by SHA-256
 */
internal data class RequestBaseModel(
        @SerializedName("sha256") var sha256: MutableMap<String, ApcPackageInfoModel>,
        @SerializedName("metadata") var metadata: Metadata,
        @SerializedName("flags") var flags: Int
) {
    /**
     * Lets callers pass only the package map and flags, filling metadata with a newly constructed
     * Metadata.
     */
    constructor(
        sha256: MutableMap<String, ApcPackageInfoModel>,
        flags: Int
    ) : this(sha256, Metadata(), flags)
}
