/*
 * Keeps a SQLite database with one favorites table of name and url rows. The table is created and
 * filled with five search entries the first time the database is opened. Thin wrappers run raw
 * queries, inserts, updates by id and deletes. Reads go through getReadableDatabase and writes
 * through getWritableDatabase, so the file is opened lazily by whichever call comes first.
 */
package com.zalvotec.components.bebrowser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvotec.debug.D;

public class BeBrowser_SQLoh extends SQLiteOpenHelper {
    private static final int SCHEMA_VERSION = 1;
    private static final String DATABASE_NAME = "browser.db";
    public BeBrowser_SQLoh(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        D.i("()");
        createBrowserTables(db);
    }

    /**
     * Only logs; no table is changed when the stored version differs from SCHEMA_VERSION.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVers, int newVers) {
        D.i("()");
    }

    /**
     * Called from onCreate, which runs only when the database is new; "if not exists" guards the
     * CREATE, but the five INSERTs add rows each time this method runs.
     */
    private void createBrowserTables(SQLiteDatabase db) {
        D.i("()");
        db.execSQL("CREATE TABLE if not exists favorites (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, url TEXT);");
        db.execSQL("INSERT INTO favorites (name,url) VALUES('Google Images Search', " +
                "'http://www.google.com/search?tbm=isch&as_q=nature&tbs=sur:fc,imgo:1') ");
        db.execSQL("INSERT INTO favorites (name,url) VALUES('Bing Images Search', " +
                "'http://www.bing.com/images/search?q=nature&view=medium') ");
        db.execSQL("INSERT INTO favorites (name,url) VALUES('Flickr Photos Search', " +
                "'http://www.flickr.com/search/?q=nature&l=comm') ");
        db.execSQL("INSERT INTO favorites (name,url) VALUES('Google Search: Icons', " +
                "'https://www.google.com/search?tbm=isch&q=icon&tbs=ift:png,sur:fc,isz:i,imgo:1') ");
        db.execSQL("INSERT INTO favorites (name,url) VALUES('Icon Finder', " +
                "'http://www.iconfinder.com/search/?q=flower') ");

    }

    /**
     * Same as query(querySql, true), so SELECT statements are also dumped to the log.
     */
    public Cursor query(String querySql) {
        D.i("()");
        return query(querySql, true);
    }
    /**
     * When print is true and the text starts with the exact upper-case "SELECT", debug_db first
     * runs the same SQL and logs it, so the statement executes twice; closing the returned cursor
     * is left to the caller.
     */
    public Cursor query(String querySql, boolean print) {
        D.i("()");
        if (print && querySql.startsWith("SELECT")) {
            debug_db(querySql);
        }
        return(getReadableDatabase().rawQuery(querySql, null));
    }
    /**
     * Passes print=false so the inner query does not come back here. Column names are logged once
     * on row 0, then each row's values, each followed by ", ", e.g. "Row 0: 1, Name, url, ".
     */
    private void debug_db(String querySql) {
        D.w("(" + querySql + ")");
        Cursor cursor = query(querySql, false);
        cursor.moveToFirst();
        D.w("rows=" + cursor.getCount() + ", columns=" + cursor.getColumnCount());
        if (cursor.getCount() > 0) {
            // Ends when moveToNext fails; the count check above guarantees moveToFirst landed on a
            // row before the first pass.
            for (int r = 0; true; r++) {
                if (r == 0) {
                    String cols = "";
                    for (int ci = 0; ci < cursor.getColumnCount(); ci++)
                        cols += cursor.getColumnName(ci) + ", ";
                    D.e("Cols.: " + cols);
                }
                String vals = "";
                for (int ci = 0; ci < cursor.getColumnCount(); ci++)
                    vals += row_value(cursor, ci) + ", ";
                D.e("Row " + r + ": " + vals);
                if (!cursor.moveToNext()) break;
            }
        }
        cursor.close();
    }
    /**
     * Tries the column as text first; if that throws, reports a blob by its size, e.g. "[16b]",
     * and otherwise "ERR reading".
     */
    private String row_value(Cursor cursor, int c) {
        D.i("()");
        try {
            return cursor.getString(c);
        } catch (Throwable t1) {
            try {
                byte[] bb = cursor.getBlob(c);
                return "[" + bb.length + "b]";
            } catch (Throwable t) {
                return "ERR reading";
            }
        }
    }

    /**
     * whereClause is used as raw SQL with no bound arguments; a null clause deletes every row of
     * the table.
     */
    public void delete(String tableName, String whereClause) {
        D.i("()");
        getWritableDatabase().delete(tableName, whereClause, null);
    }
    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insert(String tableName, ContentValues contentValues) {
        D.i("()");
        return getWritableDatabase().insert(tableName, null, contentValues);
    }
    /**
     * Matches on the id column only; for idFavor 7 the clause is "id=7".
     */
    public void update(String tableName, int idFavor, ContentValues contentValues) {
        D.i("()");
        getWritableDatabase().update(tableName, contentValues, "id=" + idFavor, null);
    }
}
