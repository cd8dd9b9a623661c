package com.brarilia.renrero.solteZo

import android.content.pm.PackageInfo

/**
 * Asked by [SolteZo.syncCache] for each installed package: true leaves it out of the local cache.
 */
interface SolteZoSyncCallback {
    fun onExcludePackage(packageInfo: PackageInfo): Boolean
}
