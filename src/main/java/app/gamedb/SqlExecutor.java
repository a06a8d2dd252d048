package app.gamedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens (and on first use creates) one SQLite database file and runs GameDatabase's statements
 * on it. One connection is kept open and shared by every thread.
 */
public class SqlExecutor extends SQLiteOpenHelper {
	private static final String[] SCHEMA = {
		"CREATE TABLE Theme (themeid INTEGER PRIMARY KEY, wordType INTEGER, name TEXT, icon TEXT, type TEXT)",
		"CREATE TABLE ThemeType (type TEXT PRIMARY KEY, imgurl TEXT, descp TEXT)",
		// expiresat has numeric affinity, so "expiresat < now" compares numbers
		"CREATE TABLE TimedGame (themeid INTEGER PRIMARY KEY, expiresat INTEGER)",
		"CREATE TABLE Board (boardid INTEGER PRIMARY KEY, themeid INTEGER, board TEXT, word TEXT)",
		"CREATE TABLE PlayedGame (boardid INTEGER, themeid INTEGER, elapsed INTEGER, found TEXT,"
				+ " gamefinished INTEGER, score INTEGER, uploaded INTEGER, PRIMARY KEY (boardid, themeid))",
		"CREATE TABLE WordsFound (boardid INTEGER, themeid INTEGER, numwordstofind INTEGER,"
				+ " wordfoundcnt INTEGER, PRIMARY KEY (boardid, themeid))",
		// read with SELECT *: the column order is themeid, date, mode
		"CREATE TABLE UnlockTheme (themeid INTEGER PRIMARY KEY, date TEXT, mode INTEGER)",
		// the player's own themes, with how often others have played each
		"CREATE TABLE OwnTheme (themeid INTEGER PRIMARY KEY, wordType INTEGER, name TEXT, icon TEXT,"
				+ " type TEXT, playcount INTEGER)"
	};

	private final SQLiteDatabase db;

	public SqlExecutor(Context context) {
		this(context, "wordsearch.db");
	}

	public SqlExecutor(Context context, String name) {
		super(context.getApplicationContext(), name, null, 1);
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase d) {
		for (String s : SCHEMA) {
			d.execSQL(s);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
	}

	public long insert(String table, ContentValues values) {
		return db.insert(table, null, values);
	}

	public void execSQL(String sql, Object... args) {
		db.execSQL(sql, args);
	}

	public Cursor rawQuery(String sql, String... args) {
		return db.rawQuery(sql, args);
	}

	public int update(String table, ContentValues values, String where, String... args) {
		return db.update(table, values, where, args);
	}

	public int delete(String table, String where, String... args) {
		return db.delete(table, where, args);
	}
}
