/*
 * Provides one process-wide Room database named location and exposes its location DAO, so callers
 * use getDatabase instead of building their own.
 */
package com.brivono.data.store.global

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import dao.LocationDao

abstract class LocationDatabase(): RoomDatabase() {

    abstract fun locationIpDao(): LocationDao

    companion object {

        @Volatile
        private var instance: LocationDatabase? = null

        fun getDatabase(context: Context): LocationDatabase {
            return instance ?: synchronized(this) {
                // Checks again inside the lock so two threads that both saw null still build only
                // one database.
                instance?.let { return it }
                val appContext = context.applicationContext
                val database = Room.databaseBuilder(
                    appContext,
                    LocationDatabase::class.java,
                    "location"
                ).build()
                instance = database
                database
            }
        }
    }

}
