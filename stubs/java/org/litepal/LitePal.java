/*
 * Small replacement for the LitePal library (org.litepal), written for this project: no registry
 * serves LitePal. Holds the one SQLite database ("litepal.db") that DataSupport works on.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LitePal {

    private static Context sContext;
    private static SQLiteDatabase sDatabase;

    /**
     * Called once from Application.onCreate. A new context (e.g. a new test application) drops
     * the database opened for the previous one.
     */
    public static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext();
        sDatabase = null;
    }

    /**
     * The database file "litepal.db" in the app's private database folder, opened on first use.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null) {
            sDatabase = sContext.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        return sDatabase;
    }
}
