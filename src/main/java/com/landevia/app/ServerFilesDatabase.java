package com.landevia.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper for the download database.
 */
final class ServerFilesDatabase extends SQLiteOpenHelper {

    /**
     * The factory and version arguments are not used: the helper always opens with no cursor
     * factory and schema version 2.
     */
    ServerFilesDatabase(final Context context, final String name,
            final SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, name, null, 2);
    }

    /**
     * Runs only when the database file does not exist yet. Name is the primary key, so each file
     * has at most one row.
     */
    @Override
    public final void onCreate(final SQLiteDatabase db) {
        /**
         * Create a table that stores files with their modification and expiry
         * times, version, language and locale
         */
        db.execSQL("CREATE TABLE files(name TEXT, "
                + "modified INTEGER, expires INTEGER, "
                + "version TEXT, lang TEXT, locale TEXT, " + "PRIMARY KEY(name))");
    }

    /**
     * Only logs. Existing rows and the table layout are kept as they are across version changes.
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion,
            final int newVersion) {
        AppInfo.logger.warn("upgrading download database from version %d to %d",
                oldVersion, newVersion);
    }
}
