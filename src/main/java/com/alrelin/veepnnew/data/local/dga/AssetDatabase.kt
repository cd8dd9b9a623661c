/*
 * An abstract Room database whose single member hands out the AssetDao.
 */
package com.alrelin.veepnnew.data.local.dga

import androidx.room.RoomDatabase

abstract class AssetDatabase : RoomDatabase() {

    abstract fun getAssetDao(): AssetDao
}
