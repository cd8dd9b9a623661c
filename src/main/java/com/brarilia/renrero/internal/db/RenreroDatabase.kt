/*
 * Keeps one lazily built Room database per process and exposes its two DAOs. database() builds it
 * on first use with double-checked locking on the class, and reset() optionally wipes the tables,
 * closes the instance and drops the reference, so the next database() call builds a fresh one.
 */
package com.brarilia.renrero.internal.db

import android.content.Context
import androidx.annotation.Keep
import androidx.room.Room
import androidx.room.RoomDatabase

@Keep
internal abstract class RenreroDatabase : RoomDatabase() {
    abstract fun uploadInfoDao(): UploadInfoDao
    abstract fun packageInfoDao(): PackageInfoDao

    companion object {
        private const val DATABASE_NAME = "renrero-database"
        @Volatile
        private var INSTANCE: RenreroDatabase? = null

        @JvmStatic
        fun database(context: Context): RenreroDatabase? {
            if (INSTANCE == null) {
                synchronized(RenreroDatabase::class) {
                    if (INSTANCE == null) {
                        // If the stored schema version doesn't match, the builder drops and
                        // recreates the tables instead of migrating, so the stored rows are lost.
                        INSTANCE = Room.databaseBuilder(
                            context,
                            RenreroDatabase::class.java,
                            DATABASE_NAME
                        )
                            .fallbackToDestructiveMigration(true)
                            .build()
                    }
                }
            }
            return INSTANCE
        }

        @JvmStatic
        internal fun reset(clearTables: Boolean) {
            if (clearTables) {
                INSTANCE?.clearAllTables()
            }
            // Clearing happens before close because clearAllTables needs an open database.
            INSTANCE?.close()
            INSTANCE = null
        }
    }
}
