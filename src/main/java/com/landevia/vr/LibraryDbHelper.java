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
     * @param paramContext
     *            Context of the Activity that opens the database.
     * @param paramString
     *            Database path.
     * @param paramCursorFactory
     *            Cursor factory (ignored; the default is used).
     * @param paramInt
     *            Database version (ignored; DB_VERSION is used).
     */
    LibraryDbHelper(VideoLibrary paramVideoLibrary, Context paramContext, String paramString, SQLiteDatabase.CursorFactory paramCursorFactory, int paramInt) {
        super(paramContext, paramString, null, VideoLibrary.DB_VERSION);
    }

    /**
     * Creates the downloads table.
     */
    @Override
    public final void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        // The primary key on uri is what lets the "atts" row be replaced instead of duplicated.
        paramSQLiteDatabase.execSQL("CREATE TABLE videos(uri TEXT, data TEXT, touched INTEGER, " + "PRIMARY KEY(uri))");
    }

    /**
     * Updates the database schema from versions before 4
     * <ul>
     * <li>adds column "touched"</li>
     * </ul>
     * 
     * @param paramSQLiteDatabase
     *            The database.
     * @param paramInt1
     *            The old database version.
     * @param paramInt2
     *            The new database version.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
        AppInfo.logger.debug("upgrading download database from version %d to %d", paramInt1, paramInt2);
        // Each step checks the old version, so a database several versions behind still receives
        // every needed change.
        if (paramInt1 < 4) {
            paramSQLiteDatabase.execSQL("ALTER TABLE videos ADD COLUMN touched INTEGER DEFAULT 0");
        }
        return;
    }
}
