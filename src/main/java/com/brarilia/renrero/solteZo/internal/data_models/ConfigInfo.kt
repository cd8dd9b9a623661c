/*
 * Carries the APC URL, country code and reserved value, each defaulting to the current
 * RenreroState config when an instance is created.
 */
package com.brarilia.renrero.solteZo.internal.data_models

import com.google.gson.annotations.SerializedName
import app.init.RenreroState

data class ConfigInfo(
    @SerializedName("apc_url")
    var apcUrl: String? = RenreroState.solteZoConfig?.apcUrl?.url?.takeIf { it.isNotEmpty() },
    @SerializedName("country_code")
    var countryCode: String? = RenreroState.solteZoConfig?.apcUrl?.countryCode?.takeIf { it.isNotEmpty() },
    @SerializedName("reserved")
    var user_reserved: String? = RenreroState.solteZoConfig?.reserved?.takeIf { it.isNotEmpty() },
){
    // True only when all three values are null or empty; the defaults already turn empty config
    // strings into null.
    fun isEmpty(): Boolean= apcUrl.isNullOrEmpty() && countryCode.isNullOrEmpty() && user_reserved.isNullOrEmpty()
}
