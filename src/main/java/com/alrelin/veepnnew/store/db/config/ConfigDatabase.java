/*
 * Defines a Room database stored under the name "config" and shares one lazily built instance of
 * it across the process. Callers get the instance through Companion.getDatabase, and then reach
 * the tables through four abstract DAO getters that Room implements. The instance field is read
 * once without a lock, and it is written only inside a lock that is held on the Companion.
 */
package com.alrelin.veepnnew.store.db.config;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.data2.Ikev2Dao;
import app.data2.TcpDao;
import app.data2.UpdDao;
import configdao.WgDao;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class ConfigDatabase extends RoomDatabase {
    public static final Companion Companion = new Companion(null);
    private static final String databaseName;
    /**
     * Volatile, so a thread reading this field outside the lock sees a fully built database once
     * another thread has published it.
     */
    private static volatile ConfigDatabase instance;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ConfigDatabase getDatabase(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            ConfigDatabase instance = ConfigDatabase.getInstance();
            if (instance == null) {
                // Double-checked locking: the second read inside the lock stops two threads that
                // both saw null from each building a separate database.
                synchronized (this) {
                    instance = ConfigDatabase.getInstance();
                    if (instance == null) {
                        // Uses the application context, so the cached singleton holds no reference
                        // to a short-lived context such as an activity.
                        RoomDatabase database = Room.databaseBuilder(context.getApplicationContext(), ConfigDatabase.class, getDatabaseName()).build();
                        Intrinsics.checkNotNullExpressionValue(database, "databaseBuilder(\n       …                ).build()");
                        instance = (ConfigDatabase) database;
                        ConfigDatabase.setInstance(instance);
                    }
                }
            }
            return instance;
        }

        public final String getDatabaseName() {
            return ConfigDatabase.getDatabaseName();
        }
    }

    static {
        databaseName = "config";
    }

    public static final ConfigDatabase getInstance() {
        return instance;
    }

    public static final String getDatabaseName() {
        return databaseName;
    }

    public static final void setInstance(ConfigDatabase configDatabase) {
        instance = configDatabase;
    }

    public abstract Ikev2Dao getIkev2Dao();

    public abstract TcpDao getTcpDao();

    public abstract UpdDao getUpdDao();

    public abstract WgDao getWgDao();
}
