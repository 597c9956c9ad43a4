/*
 * Lazily builds one Room database, esdc_db, on the first call and returns that same instance on
 * every later call; queries are allowed on the main thread.
 */
package me.alvetia.plugin.sdc.Services;

import android.content.Context;

import androidx.room.Room;

import me.alvetia.plugin.sdc.AppDatabase;

public class DbService {

    private static AppDatabase db;

    private DbService () {

    }

    public static AppDatabase getDbInstance(Context applicationContext) {
        if (db == null) {
            db = Room.databaseBuilder(applicationContext,
                    AppDatabase.class, "esdc_db").allowMainThreadQueries().build();
        }
        return db;
    }
}
