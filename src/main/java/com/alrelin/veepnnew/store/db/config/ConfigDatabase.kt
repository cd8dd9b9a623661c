/*
 * Keeps a single cached Room database named "config" and exposes one DAO getter per protocol.
 * getDatabase builds it on first call under a lock on the companion and stores it in a volatile
 * field, so later calls read it without locking.
 */
package com.alrelin.veepnnew.store.db.config

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.sync.ConfigStore
import app.sync.ConnectionDao
import app.sync.SyncStore
import unnamed.TcpDao

abstract class ConfigDatabase : RoomDatabase() {
    abstract fun udpDao(): ConnectionDao
    abstract fun tcpDao(): TcpDao
    abstract fun ikev2Dao(): SyncStore
    abstract fun wgDao(): ConfigStore

    companion object {
        @Volatile
        private var INSTANCE: ConfigDatabase? = null

        val databaseName = "config"

        fun getDatabase(context: Context): ConfigDatabase {
            return INSTANCE ?: synchronized(this) {
                // A thread that waited on the lock returns the instance the first thread built
                // instead of building a second one.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    ConfigDatabase::class.java,
                    databaseName
                )
                    // Databases at schema versions 1 to 6 are dropped and recreated instead of migrated.
                    .fallbackToDestructiveMigrationFrom(1, 2, 3, 4, 5, 6)
                    .build()

                INSTANCE = instance
                instance
            }
        }
    }
}
