package com.landevia.vr;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landevia.app.AppInfo;

final class LibraryDbHelper extends SQLiteOpenHelper {
    /**
     * Allows creation of the downloaded content database, and updates from
     * older versions to DB_VERSION.
     * 
     * @param context
     *            Context of the Activity that opens the database.
     * @param name
     *            Database path.
     * @param factory
     *            Cursor factory (ignored; the default is used).
     * @param version
     *            Database version (ignored; DB_VERSION is used).
     */
    LibraryDbHelper(VideoLibrary library, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, VideoLibrary.DB_VERSION);
    }

    /**
     * Creates the downloads table.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The primary key on uri is what lets the "atts" row be replaced instead of duplicated.
        db.execSQL("CREATE TABLE videos(uri TEXT, data TEXT, touched INTEGER, " + "PRIMARY KEY(uri))");
    }

    /**
     * Updates the database schema from versions before 4
     * <ul>
     * <li>adds column "touched"</li>
     * </ul>
     * 
     * @param db
     *            The database.
     * @param oldVersion
     *            The old database version.
     * @param newVersion
     *            The new database version.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppInfo.logger.debug("upgrading download database from version %d to %d", oldVersion, newVersion);
        // Each step checks the old version, so a database several versions behind still receives
        // every needed change.
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE videos ADD COLUMN touched INTEGER DEFAULT 0");
        }
    }
}
