/*
 * An abstract Room database whose single member hands out the AppDao.
 */
package com.alrelin.veepnnew.data.local.db

import androidx.room.RoomDatabase

abstract class AppDatabase : RoomDatabase() {

    abstract fun getAppDao(): AppDao
}
