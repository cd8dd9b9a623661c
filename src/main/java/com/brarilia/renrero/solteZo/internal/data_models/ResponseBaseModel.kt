package com.brarilia.renrero.solteZo.internal.data_models

import com.google.gson.annotations.SerializedName

/**
 * Response model that holds the result information per package, keyed by SHA-256
 */
internal data class ResponseBaseModel(
    @SerializedName("sha256") var sha256: Map<String, PackageResponseInfo>,
    @SerializedName("flags") var flags: Int
)
