/*
 * Gson-mapped result for one package, read from the response's sha256 map, with a toString for
 * readable logging of every field.
 */
package com.brarilia.renrero.solteZo.internal.data_models

import com.google.gson.annotations.SerializedName

internal class PackageResponseInfo(
    @SerializedName("known") var known: Boolean,
    @SerializedName("det_name") var detName: String,
    @SerializedName("ttl") var ttl: Long,
    @SerializedName("cat") var cat: Int,
    @SerializedName("classification_type") var classification_type: String,
    @SerializedName("status") var status: String,
    @SerializedName("upload_to") var uploadUrl : String = ""
) {
    /**
     * String fields are wrapped in single quotes, and uploadUrl is printed under the label
     * uploadLink rather than its property name.
     */
    override fun toString(): String {
        return "PackageResponseInfo(" +
                "known=$known, " +
                "detName='$detName', " +
                "ttl=$ttl, " +
                "cat=$cat, " +
                "classification_type='$classification_type', " +
                "status='$status', " +
                "uploadLink='$uploadUrl')"
    }
}
