package fpc.cloud

import android.os.Build
import app.init.RenreroState

/**
 * Defaults are evaluated each time a Metadata is built, so they reflect RenreroState at that
 * moment. os_arch takes Build.SUPPORTED_ABIS[0], the device's most preferred ABI.
 */
data class Metadata(
    val install_id: String = RenreroState.randId,
    val product_type: String = "free",
    val os_name: String = "android",
    val os_version: String = "${RenreroState.osMajorProvider.invoke()}.${RenreroState.osMinorProvider.invoke()}",
    val os_arch: String = Build.SUPPORTED_ABIS[0],
    val library_version: String? = null,
    val product_version: String = RenreroState.sdkVersion,
    val integrator_version: String? = null,
    val vdf_version: String = RenreroState.locale,
    val engine_version: String = RenreroState.packageName,
    val rdf_version: String? = null,
    val install_date: Long? = null,
    val install_type: String? = null
)
