/*
 * Room database holding the PreStoredOption table, with JSON fields converted through
 * DatabaseConverters. getInstance builds it once under the class lock and returns that instance
 * from then on.
 */
package gr.prilerio.mega.isokratis.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import gr.prilerio.mega.isokratis.model.PreStoredOption;

/**
 * {@link RoomDatabase} handler
 */
@TypeConverters(DatabaseConverters.class)
@Database(entities = {PreStoredOption.class}, version = 1, exportSchema = false)
public abstract class DatabaseHandler extends RoomDatabase {
    private static final String NAME = "persistence.db";

    private static DatabaseHandler sInstance;

    public static DatabaseHandler getInstance(final Context context) {
        synchronized (DatabaseHandler.class) {
            if (sInstance == null) {
                // Only the context passed on the first call is used. allowMainThreadQueries lets
                // DAO calls run on the UI thread.
                sInstance = Room.databaseBuilder(context, DatabaseHandler.class, NAME).allowMainThreadQueries().build();
            }
            return sInstance;
        }
    }

    public abstract PrestoredOptionDao prestoredOptionDao();
}
