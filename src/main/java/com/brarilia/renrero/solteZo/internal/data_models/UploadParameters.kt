package com.brarilia.renrero.solteZo.internal.data_models

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import lib.MavapiLib

internal class UploadParameters {
    @SerializedName("gen_data")
    val uploadGenData = UploadGenData(
        "<absolute/path/to/apk>",
        "apc_sample.apk"
    )

    @SerializedName("metadata")
    val uploadMetaData = MavapiLib.run {
        // osMajor(), osMinor() and osBuild() return functions; each is invoked here to get the
        // number.
        UploadMetaData(
            randomId(),
            6,
            osMajor().invoke(),
            osMinor().invoke(),
            osBuild().invoke()
        )
    }

    override fun toString(): String {
        // Keys come from SerializedName: gen_data and metadata.
        return GsonBuilder().create().toJson(this).toString()
    }
}
