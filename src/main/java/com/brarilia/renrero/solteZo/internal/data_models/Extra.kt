/*
 * Groups SDK, device and config info for serialization; config_info defaults to null when
 * ConfigInfo finds no config values.
 */
package com.brarilia.renrero.solteZo.internal.data_models

import com.google.gson.annotations.SerializedName

internal data class Extra(
    @SerializedName("sdk_info") var sdkInfo: SdkInfo = SdkInfo(),
    @SerializedName("device_info") var deviceInfo: DeviceInfo = DeviceInfo(),
    @SerializedName("config_info") var configInfo: ConfigInfo? = ConfigInfo().takeIf { !it.isEmpty() },
)
