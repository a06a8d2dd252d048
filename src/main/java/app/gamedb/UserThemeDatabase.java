package app.gamedb;

import android.database.Cursor;

import app.core.StoryEntry;
import word.search.puzzle.game.GameActivity;
import word.search.puzzle.support.ApplicationStorage;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The user-theme database, in a file of its own: friends' themes in the Theme tables (read
 * through GameDatabase's methods), the player's own themes in OwnTheme, and the boards and
 * results of both.
 */
public class UserThemeDatabase extends GameDatabase {

	public UserThemeDatabase(GameActivity activity)
	{
		super(activity, "userthemes.db");
	}

	// loadThemes lists the friends' themes here
	@Override
	Vector<StoryEntry> themes()
	{
		return ApplicationStorage.getInstance().getArchivedItems();
	}

	public void saveTheme(int themeId, int wordType, String name, String icon, String type, int playCount)
	{
		sql.execSQL("INSERT INTO OwnTheme(themeid, wordType, name, icon, type, playcount) VALUES (?, ?, ?, ?, ?, ?)",
				themeId, wordType, name, icon, type, playCount);
	}

	// how many players have played one of the player's own themes, as the server counts it
	public void updateThemeCount(int themeId, int count)
	{
		sql.execSQL("UPDATE OwnTheme SET playcount = ? WHERE themeid = ?", count, themeId);
	}

	public Vector<StoryEntry> getOwnThemes()
	{
		Vector<StoryEntry> themes = new Vector<StoryEntry>();
		Cursor c = sql.rawQuery("SELECT themeid, wordType, name, icon, type, playcount FROM OwnTheme ORDER BY themeid");
		try {
			while (c.moveToNext())
			{
				StoryEntry e = new StoryEntry(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4), null);
				e.playedCount = c.getInt(5);
				themes.add(e);
			}
		} finally {
			c.close();
		}
		return themes;
	}

	public String[] getThemeIds()
	{
		return column("SELECT themeid FROM OwnTheme").toArray(new String[0]);
	}

	public String getOwnPuzzleName(int themeId)
	{
		ArrayList<String> name = column("SELECT name FROM OwnTheme WHERE themeid = ?", String.valueOf(themeId));
		return name.isEmpty() ? "" : name.get(0);
	}

	// the next own theme by id; 0 after the last
	public int getOwnNextPuzzleId(int themeId)
	{
		return next("OwnTheme", themeId);
	}

	// the next friend's theme by id; 0 after the last
	public int getNextPuzzleId(int themeId)
	{
		return next("Theme", themeId);
	}

	// ids of the friends' themes with a finished game, for the server's play counts (own themes share PlayedGame)
	public ArrayList<String> getGameResult()
	{
		return column("SELECT DISTINCT themeid FROM PlayedGame WHERE gamefinished = 1 AND themeid NOT IN (SELECT themeid FROM OwnTheme)");
	}

	// Deletes a friend's theme with its boards and results (the list's delete button); true when done.
	public boolean isExpired(int themeId)
	{
		deleteTheme(themeId);
		deleteTimedGame(themeId);
		deleteWordsFound(themeId);
		deleteBoards(themeId);
		deletePlayedGames(themeId);
		return true;
	}

	private int next(String table, int themeId)
	{
		ArrayList<String> id = column("SELECT themeid FROM " + table + " WHERE themeid > ? ORDER BY themeid LIMIT 1",
				String.valueOf(themeId));
		return id.isEmpty() ? 0 : Integer.parseInt(id.get(0));
	}

	// the first column of every row; empty when the query fails
	private ArrayList<String> column(String query, String... args)
	{
		ArrayList<String> values = new ArrayList<String>();
		Cursor c = null;
		try {
			c = sql.rawQuery(query, args);
			while (c.moveToNext())
			{
				values.add(c.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
			{
				c.close();
			}
		}
		return values;
	}
}
