package com.synenor.android.server.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.synenor.android.server.database.entities.FinishType;
import com.synenor.android.server.database.entities.Game;

import java.util.Date;

/**
 * The local game database. One instance per process, built on the application context; the
 * converters below store dates as epoch milliseconds and finish types by ordinal.
 */
@Database(entities = Game.class, version = 1, exportSchema = false)
@TypeConverters(AppDatabase.class)
public abstract class AppDatabase extends RoomDatabase {
    private static final String NAME = "Games";

    private static AppDatabase instance;

    public abstract GameDao gameDao();

    /**
     * Synchronized because tasks reach it from the background thread.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the process-wide database from holding on to an
            // activity.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, NAME)
                           .build();
        }

        return instance;
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        // Null dates stay null in both directions.
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Date toDate(Long time) {
        return time == null ? null : new Date(time);
    }

    @TypeConverter
    public static int fromFinishType(FinishType finishType) {
        // Rows hold the constant's position, so reordering or inserting FinishType constants
        // changes what stored games read back as; a null finish type cannot be stored.
        return finishType.ordinal();
    }

    @TypeConverter
    public static FinishType toFinishType(int ordinal) {
        // An ordinal beyond the current constants throws ArrayIndexOutOfBoundsException.
        return FinishType.values()[ordinal];
    }
}
