package com.brarilia.renrero.solteZo.internal.data_models

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import app.init.RenreroState

internal class UploadParameters {
    @SerializedName("gen_data")
    val uploadGenData = UploadGenData(
        "<absolute/path/to/apk>",
        "apc_sample.apk"
    )

    @SerializedName("metadata")
    val uploadMetaData = RenreroState.run {
        // osMajorProvider, osMinorProvider and fallbackProvider (the build) are functions; each is invoked here to get the
        // number.
        UploadMetaData(
            randId,
            6,
            osMajorProvider.invoke(),
            osMinorProvider.invoke(),
            fallbackProvider.invoke()
        )
    }

    override fun toString(): String {
        // Keys come from SerializedName: gen_data and metadata.
        return GsonBuilder().create().toJson(this).toString()
    }
}
