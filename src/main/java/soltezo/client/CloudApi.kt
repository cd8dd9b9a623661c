/*
 * Declares the SDK's cloud calls: batch or single package lookups, and a non-suspending file
 * upload.
 */
package soltezo.client

import com.brarilia.renrero.internal.db.AntivirusPackageInfo
import com.brarilia.renrero.solteZo.internal.data_models.CloudResults
import java.io.File

/**
 * The protection cloud's calls that the SDK makes ([ApcCloudClient]).
 */
internal interface CloudApi {
    suspend fun queryPackages(packageInfoList: List<AntivirusPackageInfo>): List<CloudResults>

    /**
     * Unlike the batch form, a single lookup can return null.
     */
    suspend fun queryPackage(packageInfo: AntivirusPackageInfo): CloudResults?

    fun upload(file: File, destination: String)
}
