/*
 * Builds the Room database named "location" on first request and caches it in a volatile static
 * field. Every later call to Companion.getDatabase returns that same instance, which exposes the
 * location DAO.
 */
package com.brivono.data.store.global;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import locationdao.LocationIpDao;

public abstract class LocationDatabase extends RoomDatabase {
    public static final Companion Companion = new Companion(null);
    /**
     * Volatile, so the unlocked null check in getDatabase sees an instance that another thread has
     * finished publishing.
     */
    private static volatile LocationDatabase instance;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final LocationDatabase getDatabase(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            LocationDatabase instance = LocationDatabase.getInstance();
            if (instance == null) {
                synchronized (this) {
                    // The value is read again under the Companion lock, so that only the first of
                    // several racing threads builds and stores the database.
                    instance = LocationDatabase.getInstance();
                    if (instance == null) {
                    // The application context keeps the process-wide instance from holding a
                    // shorter-lived context.
                    RoomDatabase database = Room.databaseBuilder(context.getApplicationContext(), LocationDatabase.class, "location").build();
                    Intrinsics.checkNotNullExpressionValue(database, "databaseBuilder(\n       …                ).build()");
                    instance = (LocationDatabase) database;
                    LocationDatabase.Companion companion = LocationDatabase.Companion;
                    LocationDatabase.setInstance(instance);
                    }
                }
            }
            return instance;
        }
    }

    public static final LocationDatabase getInstance() {
        return instance;
    }

    public static final void setInstance(LocationDatabase locationDatabase) {
        instance = locationDatabase;
    }

    public abstract LocationIpDao getLocationIpDao();
}
