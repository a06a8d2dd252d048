/*
 * Stores and reads a word-search game's themes, theme types, boards, played games, word counts,
 * timed themes and theme unlocks in SQLite tables through an SqlExecutor helper. Inserts, deletes
 * and queries mostly build SQL strings, splicing numbers in directly and escaping text with
 * DatabaseUtils.sqlEscapeString. Each query opens a Cursor, reads it and closes it in a finally
 * block. Most methods catch exceptions and return a default such as 0, "", null or false. The load
 * methods fill the lists and maps held by the activity's storage, and getNextUnplayed walks that
 * same theme list, so loadThemes must run before it.
 */
package app.gamedb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import app.common.GameConfig;
import app.core.CoinEntry;
import app.core.GameEntry;
import app.core.KeyValuePair;
import app.core.StoryEntry;
import word.search.puzzle.game.GameActivity;

import java.util.ArrayList;
import java.util.Vector;

public class GameDatabase {
	private GameActivity activity;
	/**
	 * Set by both constructors and reset to null by close(); nothing here creates a new helper, so
	 * the object cannot run queries after close().
	 */
	public SqlExecutor sql = null; // database helper
	/**
	 * Written only by countFinishedGames; it holds the result of the last count, or 0 if that
	 * count failed.
	 */
	public int finishedCount;
	
	public GameDatabase(GameActivity activity)
	{
		this.activity = activity;
		sql = new SqlExecutor(this.activity);
	}

	// the same tables in another database file (UserThemeDatabase's)
	GameDatabase(GameActivity activity, String name)
	{
		this.activity = activity;
		sql = new SqlExecutor(activity, name);
	}
	
	public void insertPlayedGame(String boardId, int themeId, int elapsed,
			String word, int score, int gamefinished, int uploaded)
	{	
		// This insert goes through ContentValues rather than a built string, and it has no try
		// block, so anything sql.insert throws reaches the caller.
		ContentValues c = new ContentValues();
		c.put("boardid", boardId);
		c.put("themeid", themeId);
		c.put("elapsed", elapsed);
		c.put("found", word);
		c.put("gamefinished", gamefinished);
		c.put("score", score);
		c.put("uploaded", uploaded);
	
		sql.insert("PlayedGame", c);
	}
	
	public void insertBoard(int boardid, int themeId, String board,
			String word)
	{
		try {
			// Numbers are spliced in as they are, while sqlEscapeString wraps each text value in
			// single quotes and doubles any quote inside it. A failed insert is only printed, so
			// the caller cannot tell it failed.
			String sqlq = "INSERT INTO Board(boardid,themeid, \"board\", \"word\")"
					+ " " + "Values (" + boardid + ", " + themeId + ", "
					+ DatabaseUtils.sqlEscapeString(board) + " , "
					+ DatabaseUtils.sqlEscapeString(word) + ");";
							
			sql.execSQL(sqlq);			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	public void insertTheme(int themeid, int wordType, String name, String icon, String type)
	{
		try {
			// The catch block is empty, so a failed theme insert leaves no trace at all. The same
			// holds for the other string-built inserts below.
			String sqlq = "INSERT INTO Theme(themeid,wordType,name,icon,type)"
					+ " " + "Values (" + themeid + "," + wordType + ", " + DatabaseUtils.sqlEscapeString(name)
					+ " , " + DatabaseUtils.sqlEscapeString(icon) + ", " + DatabaseUtils.sqlEscapeString(type) + ");";

			
			sql.execSQL(sqlq);			
		} catch (Exception e) {
		}
	}
	
	public void insertThemeType( String type, String imgUrl, String descp)
	{
		try {
			String sqlq = "INSERT INTO ThemeType(type,imgurl,descp)"
					+ " " + "Values (" + DatabaseUtils.sqlEscapeString(type) + ", "
					+ DatabaseUtils.sqlEscapeString(imgUrl) + ", " + DatabaseUtils.sqlEscapeString(descp) + " );";			
			
			sql.execSQL(sqlq);			
		} catch (Exception e) {
		}
	}
	
	public void insertTimedGame(int themeId, String expiresat)
	{
		try {
			// The expiry is stored as escaped text; deleteExpired later compares this column
			// against a number.
			String sqlq = "INSERT INTO TimedGame(themeid,expiresat)"
					+ " " + "Values (" + themeId + ", " + DatabaseUtils.sqlEscapeString(expiresat) + " );";			
			
			sql.execSQL(sqlq);			
		} catch (Exception e) {
		}
	}
	
	public void insertWordsFound(int boardid, int themeid, int numwordstofind, int wordfoundcnt)
	{
		try {
			// Every value here is an int, so nothing needs escaping. updateWordsFound only changes
			// rows that this insert has already created.
			String sqlq = "INSERT INTO WordsFound(boardid,themeid, numwordstofind, wordfoundcnt)"
					+ " " + "Values (" + boardid + ", " + themeid + ", " + numwordstofind + " , " + wordfoundcnt + ");";			
			
			sql.execSQL(sqlq);			
		} catch (Exception e) {
		}
	}
	
	public void insertUnlockTheme(int themeid, String date, int mode)
	{
		try {
			// read back with getInt(2) in loadUnlockedThemes
			String sqlq = "INSERT INTO UnlockTheme(themeid,date,mode)"
					+ " " + "Values (" + themeid + ", " + DatabaseUtils.sqlEscapeString(date) + " , \"" + mode + "\");";			
			
			sql.execSQL(sqlq);			
		} catch (Exception e) {
		}
	}

	public boolean hasTimedGame(int themeId)
	{
		Cursor theme = null;
		boolean found = false;
		
		try {
			// Any matching row sets found, so the result is simply whether the first moveToFirst
			// succeeds. A query failure also yields false.
			String sqlq = "select themeid from TimedGame where themeid = " + themeId;
			
			theme = this.sql.rawQuery(sqlq);
			if(theme != null)
			{
				if (theme.moveToFirst())
				{
					do
					{
						found = true;
					}
					while (theme.moveToNext());
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			if (theme != null)
			{
				theme.close();
			}
		}
		
		return found;
	}
	
public boolean hasPlayedGame(int themeId, String boardId)
{
	Cursor pg = null;
	boolean hasGames = false;
	
	try {
		// boardId is spliced in without quotes, so it must be numeric text for the query to parse.
		// Rows count whether or not their game is finished.
		String sqlq = "select * from PlayedGame where themeid = " + themeId + " and boardid = " + boardId;
		
		pg = this.sql.rawQuery(sqlq);
		if(pg != null)
		{
			if (pg.moveToFirst())
			{
				do
				{
					hasGames = true;
				}
				while (pg.moveToNext());
			}
		}			
	} catch (Exception e) {
		e.printStackTrace();
	} finally
	{
		if (pg != null)
		{
			pg.close();
		}
	}
	
	return hasGames;
}
	
	// returns "<themeid>,<index in the theme list>" of the next theme that can be played
	public String getNextUnplayed(int themePosition)
	{
		Cursor board = null;
		boolean isGameReady = false;
		int nextThemeId = 0;
		// position is the list index under test, and themeIndex is the index reported back. The
		// walk starts at themePosition itself and never wraps to earlier entries. If themePosition
		// is past the end, get throws before anything is assigned, and the catch leaves the result
		// "0,0".
		int position = themePosition;
		int themeIndex = 0;
		
		try
		{
			do
			{
				// The themes list is walked by position, not by id; nextThemeId holds the themeId
				// of the entry at that position, and that value is what the returned string
				// carries.
				nextThemeId = this.activity.storage.getThemes().get(position)
						.id;
	
				// check if theme has playable boards
				String sqlq = "SELECT boardid from board where themeid="
						+ nextThemeId + " AND themeid  NOT IN(SELECT themeid from playedGame where gamefinished=1)";
				// Closing the previous iteration's cursor first keeps only one cursor open; the
				// finally block closes the last one.
				if (board != null) board.close();
				board = this.sql.rawQuery(sqlq);
				if (board != null && board.moveToFirst())
				{
					isGameReady = true;
					// The next theme counts as downloaded only on this path, where it has local
					// boards.
					GameConfig.nextThemeDownloaded = true;
					themeIndex = position;
				} else
				{
					// The query returns a row only if the theme's type is not "p" or "f" and none
					// of its games is finished. Its result is read only when there is a
					// connection.
					sqlq = "SELECT themeid FROM Theme WHERE themeid ="
							+ nextThemeId
							+ " AND type !=\"p\"  AND type !=\"f\"  AND themeid  NOT IN(SELECT themeid from playedGame where gamefinished=1)";
					if (board != null) board.close();
					board = this.sql.rawQuery(sqlq);
					
					if(this.activity.hasWifiOrMobile())
					{
						// With a connection, a theme without local boards still counts as ready
						// unless its type is "p" or "f" or it has a finished game; nextThemeId gets
						// the same theme id back from the query.
						isGameReady = board.moveToFirst();
						if (isGameReady) {
							nextThemeId = board.getInt(0);
						} else if (position + 1 == this.activity.storage.getThemes().size()) {
							// no theme to play up to the last entry: "0,0", as offline
							isGameReady = true;
							nextThemeId = 0;
							position = 0;
						}
						themeIndex = position;
					}
					else
					{							
						// Offline, a theme without local boards is never ready. For example, with
						// three themes and themePosition 1, where neither the second nor the third
						// theme has local boards, the walk reaches the last index and returns
						// "0,0".
						if(position+1 == this.activity.storage.getThemes().size())
						{
							isGameReady = true;
							themeIndex = 0;
							nextThemeId=0;
						}
						else
						{
							themeIndex = position;
						}
					}
				}
				// When the end of the list was reached, themeIndex may have been set to 0 here,
				// but isGameReady is already true, so the loop stops instead of restarting.
				position = themeIndex + 1;
		
			} while (!isGameReady);
		}	
		
		catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			if (board != null) {
				board.close();
			}
		}
		
		// Example: if the entry at index 2 has id 57 and playable boards, the result is "57,2".
		return nextThemeId + "," + themeIndex;
	}

	// update a played game
	public void updatePlayedGame(int boardId, int elapsed, String word,
			int score, int gamefinished, int uploaded)
	{
		// themeid is not among the updated columns, and the where clause matches on boardid alone.
		// Every PlayedGame row with this board id is updated, whatever its theme.
		ContentValues c = new ContentValues();
		c.put("elapsed", elapsed);
		c.put("found", word);
		c.put("gamefinished", gamefinished);
		c.put("score", score);
		c.put("uploaded", uploaded);
		
		sql.update("PlayedGame", c, "boardid=" + boardId);
	}
	
	public void updateWordsFound(int themeId, String boardId, int wordfoundcnt)
	{
		ContentValues c = new ContentValues();
		
		c.put("wordfoundcnt", wordfoundcnt);
		
		// Only wordfoundcnt changes. If no row matches, the UPDATE changes nothing rather than
		// creating one.
		sql.update("WordsFound", c, "themeid=" + themeId + " and boardid = " + boardId);
	}
	
	public int deleteExpired(long now)
	{
		int deleted = 0;
		
		Cursor tg = null;
	
		try {
			// now is spliced in as a plain number and compared with the stored expiry.
			String sqlq = "SELECT themeid FROM TimedGame where expiresat < " + now;
			tg = sql.rawQuery(sqlq);
			
			if (tg!= null && tg.moveToFirst())
			{
				do
				{
					// If an id fails to parse, the catch ends the loop, and the count returned
					// covers only the themes removed before that.
					int tgThemeId = Integer.parseInt(tg.getString(0));
								
					// All five tables lose the expired theme's rows while the cursor over
					// TimedGame is still open. UnlockTheme rows are kept.
					deleteTheme(tgThemeId);
					deleteTimedGame(tgThemeId);
					deleteWordsFound(tgThemeId);
					deleteBoards(tgThemeId);
					deletePlayedGames(tgThemeId);					
					deleted++;
				}
				while (tg.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			if (tg != null)
			{
				tg.close();
			}
		}
		
		return deleted;
	}
	
	public boolean hasBoards(int themeId)
	{
		boolean hasGames = false;
		
		Cursor boards = null;
		
		try {
			// "limit 0, 1" fetches at most one row, which is enough to answer yes or no.
			String sqlq = "SELECT boardid FROM Board where themeid = " + themeId + " limit 0, 1";

			boards = sql.rawQuery(sqlq);
			
			// There is no null check on the cursor here; any exception, including one raised on
			// this line, leaves the result false.
			if(boards.getCount() > 0)
			{
				hasGames = true;
			}			
		}  catch (Exception e) {
		} finally
		{
			if (boards != null)
			{
				boards.close();
			}
		}
		
		return hasGames;
	}
	
	public String getExpiresAt(int themeId)
	{
		String expires = null;
		Cursor boards = null;
		
		try {
			String sqlq = "SELECT expiresat FROM TimedGame where themeid=" + themeId;

			boards = sql.rawQuery(sqlq);
			
			if (boards != null && boards.moveToFirst())
			{
				do
				{
					// With several rows the last one read wins. The result is null when the theme
					// has no TimedGame row or the query fails.
					expires = boards.getString(0);
				}
				while (boards.moveToNext());
			 }			
		}  catch (Exception e) {
		} finally
		{
			if (boards != null)
			{
				boards.close();
			}
		}
		
		return expires;
	}
	
	public void close()
	{
		this.sql.close();
		this.sql = null;
	}
	
	public int getTotalWordsFound() {

		Cursor pg = null;

		try {

			String sqlq = "select sum(wordfoundcnt) from WordsFound";

			pg = this.sql.rawQuery(sqlq);

			if (pg != null) {
				if (pg.moveToFirst()) {
					// Returning from inside the try still runs the finally block, so the cursor is
					// closed.
					return pg.getInt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pg != null)
				pg.close();
		}

		return 0;
	}

	// delete boards by theme id
	public void deleteBoards(int themeId)
	{
		try {
			// Like the other delete helpers below, failures here are swallowed silently, so a
			// caller such as deleteExpired carries on regardless.
			String sqlq = "delete from Board where themeid = " + themeId;

			sql.execSQL(sqlq);		
		} catch (Exception e) {			
		}
	}
	
	public void deletePlayedGames(int themeId)
	{
		try {
			String sqlq = "delete from PlayedGame where themeid = " + themeId;

			sql.execSQL(sqlq);		
		} catch (Exception e) {			
		}
	}
	
	public void deleteTheme(int themeId)
	{
		try {
			String sqlq = "delete from Theme where themeid = " + themeId;

			sql.execSQL(sqlq);		
		} catch (Exception e) {			
		}
	}
	
	public void deleteAllThemeTypes()
	{
		try {
			// This empties the whole table. The map filled by loadThemeTypes is not cleared here.
			String sqlq = "delete from ThemeType";

			sql.execSQL(sqlq);		
		} catch (Exception e) {			
		}
	}
	
	
	public void deleteTimedGame(int themeId)
	{
		try {
			String sqlq = "delete from TimedGame where themeid = " + themeId;

			sql.execSQL(sqlq);		
		} catch (Exception e) {			
		}
	}
	
	public void deleteWordsFound(int themeId)
	{
		try {
			String sqlq = "delete from WordsFound where themeid = " + themeId;

			sql.execSQL(sqlq);		
		} catch (Exception e) {			
		}
	}
		
	public void deleteUnlock(int themeId)
	{
		try {
			// Unlike the other deletes, the theme id is passed as a bound "?" argument rather than
			// spliced into the SQL.
			sql.delete("UnlockTheme", "themeid = ?", String.valueOf(themeId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeTimedGame(int themeId)
	{
		try {
			// This removes the same rows as deleteTimedGame, but it goes through sql.delete and
			// prints failures.
			sql.delete("TimedGame", "themeid = " + themeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Load themes into the theme list
	public void loadThemes()
	{
		Cursor theme = null;
		
		try {
		
			// Rows are added to the shared theme list without clearing it first, so a second call
			// lists every theme twice.
			theme = this.sql.rawQuery("SELECT themeid, wordType, name, icon, type FROM Theme order by name asc");
			if(theme != null)
			{
				int cnt = 0;
				if (theme.moveToFirst())
				{
					do
					{
						// cycle through the theme colors
						if(cnt > GameConfig.themeColors.length - 1)
						{
							cnt = 0;							
						}
						
						// themes with word type 1 are only listed when the flag is set
						if(GameConfig.expertMode || theme.getInt(1) != 1)
						{
							String bgColor = GameConfig.themeColors[cnt];
							
							// create custom data type
							StoryEntry themeEntry = new StoryEntry(theme.getInt(0),
														theme.getInt(1), 
														theme.getString(2), 
														theme.getString(3),
														theme.getString(4),
														bgColor);						
							// add data type in list
							themes().add(themeEntry);
						}
						// cnt advances for skipped rows too, so colors follow row order in the
						// name-sorted result, not list position. With three colors, rows 0 to 4
						// get colors 0, 1, 2, 0, 1.
						cnt++;
					}
					while (theme.moveToNext());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			if (theme != null)
			{
				theme.close();
			}
		}		
	}
	
	// the list loadThemes fills
	Vector<StoryEntry> themes()
	{
		// The same Vector that getNextUnplayed indexes by position.
		return this.activity.storage.getThemes();
	}

	// Load theme types into the theme type map
	public void loadThemeTypes()
	{
		Cursor theme = null;
		
		try {
		
			theme = this.sql.rawQuery("SELECT type, imgurl, descp FROM ThemeType");
			if(theme != null)
			{
				if (theme.moveToFirst())
				{
					do
					{
						// create custom data type
						KeyValuePair themeType = new KeyValuePair(theme.getString(1), theme.getString(2));					
						// add data type to the map
						this.activity.storage.getThemeTypes().put(theme.getString(0) ,themeType);						
					}
					while (theme.moveToNext());
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			if (theme != null)
			{
				theme.close();
			}
		}		
	}	
		
	// Load unlocked themes into the unlock map
	public void loadUnlockedThemes()
	{
		Cursor unlock = null;
		
		try {
		
			unlock = this.sql.rawQuery("SELECT * FROM UnlockTheme");
			if(unlock != null)
			{
				if (unlock.moveToFirst())
				{
					do
					{
						//create custom data type
						CoinEntry entry = new CoinEntry(unlock.getInt(0),
								unlock.getString(1) ,
								unlock.getInt(2));					
						// add data type to the map
						this.activity.storage.getUnlockedThemes().put(unlock.getInt(0), entry);						
					}
					while (unlock.moveToNext());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			if (unlock != null)
			{
				unlock.close();
			}
		}		
	}	
	
	// count finished games in PlayedGame
	public int countFinishedGames()
	{			
		// The field is reset before the query, so a failed query leaves both the field and the
		// result at 0.
		finishedCount = 0;
		Cursor ppeg = null;

		try {
			ppeg = this.sql.rawQuery("SELECT COUNT(*) FROM PlayedGame where gamefinished = 1;");
			if (ppeg != null) {
				if (ppeg.moveToFirst()) {
					finishedCount = ppeg.getInt(0);
				}
			}

		} catch (Exception e) {
		} finally {
			if (ppeg != null) {
				ppeg.close();
			}
		}
		
		return finishedCount;
	}

	// Load Game State
	public GameEntry loadGameState(int themeId, int boardId)
	{
		// The two queries below fill ge independently. Fields with no matching row keep
		// GameEntry's defaults, and an error in one query does not stop the other.
		GameEntry ge = new GameEntry();
		Cursor pg = null;
	
		// retrieve data from PlayedGame
		try {
			pg = this.sql.rawQuery("SELECT * FROM PlayedGame where themeid = "
					+ themeId + " " + "AND boardid=" + boardId);
			if (pg != null)
			{
				if (pg.moveToFirst())
				{
					do {				
						// The uploaded column holds the paused flag. With several matching rows
						// the last one read wins.
						ge.elapsed = pg.getInt(pg.getColumnIndex("elapsed"));
						ge.foundPositions = pg.getString(pg.getColumnIndex("found"));
						ge.solved = (pg.getInt(pg.getColumnIndex("gamefinished")) == 0) ? false : true;
							
						if(ge.foundPositions == null)
						{
							// A missing found value becomes an empty string, so callers can parse
							// it without a null check.
							ge.foundPositions = "";
						}
						
						ge.score = pg.getInt(pg.getColumnIndex("score"));
						ge.paused = (pg.getInt(pg.getColumnIndex("uploaded")) == 0) ? false : true;
				
					} while (pg.moveToNext());
				}
			}
		} catch (Exception e) {
		} finally {
			if (pg != null) {
				pg.close();
			}
		}
		
		// retrieve game data from Board
		try {
			// The board is matched by boardid alone, not by theme.
			pg = this.sql.rawQuery("SELECT * FROM Board where boardid=" + boardId);
			if (pg != null)
			{
				if (pg.moveToFirst())
				{
					do {						
						ge.board =	pg.getString(pg.getColumnIndex("board"));
						ge.solution = pg.getString(pg.getColumnIndex("word"));
				
					} while (pg.moveToNext());
				}
			}
		} catch (Exception e) {
		} finally {
			if (pg != null) {
				pg.close();
			}
		}
		
		return ge;
	}
	
	public int getWordsFoundCount(int themeId, String boardId)
	{
		Cursor wf = null;
		int wordCount = 0;
		
		try {
			String sqlq = "select wordfoundcnt from WordsFound where themeid = " + themeId + " and boardid = " + boardId;

			wf = sql.rawQuery(sqlq);
			if(wf!=null)
			if (wf.moveToFirst())
			{
				do
				{
					// The value is read as text and parsed. With several rows the last one wins,
					// and on any error the catch returns 0 after the finally closes the cursor.
					wordCount = Integer.parseInt(wf.getString(wf.getColumnIndex("wordfoundcnt")));
				}
				while (wf.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally
		{
			if (wf != null)
			{
				wf.close();
			}
		}
		
		
	 return wordCount;   
	}
	// get first unplayed board made
	public String getFirstUnplayedBoard(int themeId)
	{
		Cursor pg = null;
		String boardId = "";

		try {
			// Step one: a board with an unfinished game in progress. With several, the last row
			// read wins, and the query has no ORDER BY.
			String sqlq = "SELECT * FROM PlayedGame where themeid = " + themeId
					+ " and gamefinished = 0";
			pg = sql.rawQuery(sqlq);
			if (pg != null)
			{
				if (pg.moveToFirst())
				{
					do {
						boardId = pg.getString(pg.getColumnIndex("boardid"));						
					} while (pg.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pg != null) {
				pg.close();
			}
		}

		ArrayList<String> boards = new ArrayList<String>();
		// if no game found not played
		if (boardId == null || boardId.length() == 0)
		{
			try {
				// Step two: the lowest-ordered board of the theme that has no finished game.
				String sqlq = "select boardid from Board where themeid = "
						+ themeId
						+ " and boardid Not In ( select boardid from PlayedGame Where themeid = "
						+ themeId + " and gamefinished = 1) order by boardid ASC";

				pg = sql.rawQuery(sqlq);
				if (pg != null)
				{
					if (pg.moveToFirst())
					{
						do {
							boardId = pg.getString(pg.getColumnIndex("boardid"));
							boards.add(boardId);
						} while (pg.moveToNext());
					}
				}
			} catch (Exception e) {
			} finally {
				if (pg != null) {
					pg.close();
				}
			}
			if (boards.size() > 0) {
				boardId = boards.get(0);
			}
		}

		if (boardId == null || boardId.length() == 0) {
			try {
				// Step three, reached when every board is finished: the theme's first board again.
				// The result stays "" if the theme has no boards at all.
				String sqlq = "select boardid from Board where themeid = "
						+ themeId + " order by boardid ASC";
				pg = sql.rawQuery(sqlq);
				if (pg != null)
				{
					if (pg.moveToFirst())
					{
						do {
							boardId = pg.getString(pg.getColumnIndex("boardid"));
							boards.add(boardId);
						} while (pg.moveToNext());
					}
				}
			} catch (Exception e) {
			} finally {
				if (pg != null) {
					pg.close();
				}
			}
			if (boards.size() > 0) {
				boardId = boards.get(0);
			}
		}

		return boardId;
	}

	public int getAverageElapsed(int themeId) {
		Cursor pg = null;
		int s = 0;
		int cnt = 0;
		int average = 0;

		try {
			String sqlq = "SELECT elapsed FROM PlayedGame where themeid = "
					+ themeId + " and gamefinished = 1";
			pg = sql.rawQuery(sqlq);
			if (pg != null)
			{
				if (pg.moveToFirst())
				{
					do {
						// Only finished games count. Integer division truncates, so elapsed values
						// 10 and 15 average to 25 / 2 = 12.
						s += Integer.parseInt(pg.getString(0));
						cnt++;
					} while (pg.moveToNext());
				}
			}

			if (cnt > 0) {
				average = s / cnt;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pg != null) {
				pg.close();
			}
		}

		return average;
	}

	public int getCompletionPercent(int themeId) {
		Cursor done = null;
		int completionPercent = 0;

		try {
			String sqlq = "SELECT sum(numwordstofind), sum(wordfoundcnt) FROM WordsFound where themeid="
					+ themeId;
			done = this.sql.rawQuery(sqlq);
			if (done != null)
			{
				if (done.moveToFirst())
				{
					do {
						// Example: sums of 20 words to find and 5 found give 500 / 20 = 25. When
						// the to-find sum reads as 0, the division throws ArithmeticException, and
						// the empty catch leaves the result at 0.
						completionPercent = (done.getInt(1) * 100)
								/ done.getInt(0);
					} while (done.moveToNext());
				}
			}
		} catch (Exception e) {
		} finally {
			if (done != null) {
				done.close();
			}
		}

		return completionPercent;
	}
	
	public String getThemeName(int themeId) 
	{
		Cursor theme = null;
		String themeName = "";

		try 
		{
			String sqlq = "select name from Theme where themeid = " + themeId;

			theme = sql.rawQuery(sqlq);
			if (theme != null) 
			{
				if (theme.moveToFirst()) 
				{
					do {						
						// The result is "" when the id has no Theme row.
						themeName = theme.getString(theme.getColumnIndex("name"));
					} while (theme.moveToNext());
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			if (theme != null) 
			{
				theme.close();
			}
		}
		
		return themeName;
	}
	
	public int getThemeWordType(int themeId) 
	{
		Cursor theme = null;
		int wordType = 0;

		try 
		{
			String sqlq = "select wordType from Theme where themeid = " + themeId;

			theme = sql.rawQuery(sqlq);
			if (theme != null) 
			{
				if (theme.moveToFirst()) 
				{
					do {						
						// The result is 0 when the id has no Theme row or the query fails.
						wordType = theme.getInt(theme.getColumnIndex("wordType"));
					} while (theme.moveToNext());
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			if (theme != null) 
			{
				theme.close();
			}
		}
		
		return wordType;
	}

	public Vector<Integer> getUnfinishedThemeIds() 
	{
		Vector<Integer> themeIds = new Vector<Integer>();
		
		Cursor theme = null;
		
		try 
		{	
			// themes of type 'r' that have no boards yet
			theme = sql.rawQuery("SELECT themeid, name FROM Theme WHERE type = 'r' and NOT EXISTS (SELECT themeid FROM Board WHERE Board.themeid = Theme.themeid) order by name asc");
			if (theme != null)
			{
				if (theme.moveToFirst())
				{
					do
					{
						themeIds.add(theme.getInt(0));
							
					} while (theme.moveToNext());
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			if (theme != null) 
			{
				theme.close();
			}
		}

		return themeIds;
	}

	public ArrayList<String> getBoardIds(int themeId) {
		ArrayList<String> boardIds = new ArrayList<String>();
		
		Cursor board = null;
		
		try 
		{
			// The list is empty when the theme has no boards or the query fails.
			String sqlq = "select boardid from Board where themeid = " + themeId + " order by boardid ASC";
			board = sql.rawQuery(sqlq);
			if (board != null)
			{
				if (board.moveToFirst())
				{
					do
					{
						boardIds.add(board.getString(board.getColumnIndex("boardid")));
					}
					while (board.moveToNext());
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		finally
		{
			if (board != null) 
			{
				board.close();
			}
		}
		
		return boardIds;
	}
	
public int getTotalScore()
{
		int totals = 0;
		Cursor score = null;

		// retrieve data from PlayedGame
		try 
		{
			// The sum covers every PlayedGame row, finished or not, and the result stays 0 on any
			// error.
			score = this.sql.rawQuery("SELECT SUM(score) FROM PlayedGame;");
			if (score != null)
			{
				if (score.moveToFirst())
				{
					totals = score.getInt(0);						
				}
			}
		} 
		catch (Exception e)
		{
		} 
		finally 
		{
			if (score != null) 
			{
				score.close();
			}
		}
		
		return totals;
	}
}
