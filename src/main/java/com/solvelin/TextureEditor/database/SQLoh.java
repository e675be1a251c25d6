/*
 * Wraps an SQLite database for the editor. On first creation it makes two tables: actions, and
 * action_commands, whose rows point to an action through action_id and hold a command as a BLOB.
 * It also makes a favorites table seeded with five name/url rows. Reads go through query, which
 * for a SELECT first runs the same statement again through debug_db to walk its rows. Writes go
 * through delete, insert and the two update overloads, each of which opens the writable database;
 * update matches rows by the id column.
 */
package com.solvelin.TextureEditor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.zalvotec.debug.D;

public class SQLoh extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "texture_editor_actions.db";

	/**
	 * onUpgrade does nothing, so raising this number would not change the tables of an existing
	 * database.
	 */
	private static final int SCHEMA_VERSION = 1;

	/**
	 * The constant names are joined straight into the SQL text, so they double as the table names.
	 */
	public enum Tbl {
		actions, action_commands
	}

	public SQLoh(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqlDb) {
		// Because of "if not exists", a create statement does nothing when the table is already
		// present.
		sqlDb.execSQL("CREATE TABLE if not exists " + Tbl.actions + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT);");
		sqlDb.execSQL("CREATE TABLE if not exists " + Tbl.action_commands + " (id INTEGER PRIMARY KEY AUTOINCREMENT, action_id INT, command_raw BLOB);");

		// Web browser
		createBrowserTables(sqlDb);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void createBrowserTables(SQLiteDatabase sqlDb) {
		// @formatter:off
		sqlDb.execSQL("CREATE TABLE if not exists favorites (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT);");
		sqlDb.execSQL("INSERT INTO favorites (name,url) VALUES('Google Images Search', 'http://www.google.com/search?tbm=isch&as_q=nature&tbs=sur:fc,imgo:1') ");
		sqlDb.execSQL("INSERT INTO favorites (name,url) VALUES('Bing Images Search', 'http://www.bing.com/images/search?q=nature&view=medium') ");
		sqlDb.execSQL("INSERT INTO favorites (name,url) VALUES('Flickr Photos Search', 'http://www.flickr.com/search/?q=nature&l=comm') ");
		sqlDb.execSQL("INSERT INTO favorites (name,url) VALUES('Google Search: Icons', 'https://www.google.com/search?tbm=isch&q=icon&tbs=ift:png,sur:fc,isz:i,imgo:1') ");
		// @formatter:on
		sqlDb.execSQL("INSERT INTO favorites (name,url) VALUES('Icon Finder', 'http://www.iconfinder.com/search/?q=flower') ");
	}

	public Cursor query(String sql) {
		return query(sql, true);
	}

	/**
	 * debug_db calls back here with debug false, so its own query runs once and does not start
	 * another debug pass.
	 */
	public Cursor query(String sql, boolean debug) {
		if(debug && sql.startsWith("SELECT")) // logs the selected rows
			debug_db(sql);
		return getReadableDatabase().rawQuery(sql, null);
	}

	/**
	 * Runs the statement a second time just to walk its rows. moveToFirst comes before the count
	 * check, and the do-while reads row 0 before moveToNext. An empty result skips the loop, but
	 * the cursor is still closed.
	 */
	private void debug_db(String sql) {
		Cursor rs = query(sql, false);
		rs.moveToFirst();
		if(rs.getCount() > 0) {
			int row_nr = 0;
			do {
				String headers = "";
				if(row_nr == 0) {
					for(int col = 0; col < rs.getColumnCount(); col++)
						headers += rs.getColumnName(col) + ", ";
				}
				String row = "";
				for(int col = 0; col < rs.getColumnCount(); col++)
					row += row_value(rs, col) + ", ";
				D.e("Row " + row_nr++ + ": " + row);
			} while(rs.moveToNext()); // move Cursor to next row
		}
		rs.close();
	}

	/**
	 * If a column can't be read as text, it falls back to the blob size, shown as, e.g., "[128b]".
	 * If both reads throw, it uses an error marker.
	 */
	private String row_value(Cursor rs, int col) {
		String s = null;
		try {
			s = rs.getString(col);
		}
		catch(Throwable t) {
			try {
				int size = rs.getBlob(col).length;
				s = "[" + size + "b]";
			}
			catch(Throwable t2) {
				s = "ERR reading";
			}
		}
		return s;
	}

	/**
	 * @param table Table name
	 * @param where SQL =?, ...
	 * @param where_args Values replacing SQL "?" in 'where'
	 */
	public void delete(String table, String where, @NonNull String... where_args) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(table, where, where_args);
	}

	public long insert(String tbl_name, ContentValues cv) {
		SQLiteDatabase db = getWritableDatabase();
		return db.insert(tbl_name, null, cv);
	}

	public void update(String tableName, String whereID, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// This overload binds the id as a query argument.
		db.update(tableName, values, "id=?", new String[]{whereID});
	}

	public void update(String tableName, int whereID, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// This overload writes the id straight into the where clause.
		db.update(tableName, values, "id=" + whereID, null);
	}
}
