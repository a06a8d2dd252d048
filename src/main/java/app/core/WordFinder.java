/*
 * Finds where a word lies on a square letter board. It returns the word's start and end cells as
 * "startRow,startCol,endRow,endCol", or an empty string when no placement matches. The board JSON
 * is first copied into a grid. Then every cell holding the first letter is tried in eight
 * directions in this order: right, left, down, up, down-right, up-left, down-left and up-right.
 */
package app.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WordFinder {
	public static String findWordPosition(String boardJsonStr, JSONArray lettersJsonArray)
			throws JSONException {
		JSONObject boardJson = new JSONObject(boardJsonStr);
		JSONArray rows = boardJson.optJSONArray("board");
		// The grid is rows by rows, so the board must be square; a longer row throws during the
		// copy, and a shorter one leaves nulls that throw during the scan.
		String board[][] = new String[rows.length()][rows.length()];
		for (int i = 0; i < rows.length(); i++) {
			JSONArray rowArray = rows.optJSONArray(i);

			for (int j = 0; j < rowArray.length(); j++) {
				board[i][j] = rowArray.get(j).toString();
			}
		}
		// Letters may be multi-character strings; the word is their concatenation, and each cell
		// is compared with one whole letter entry.
		String word = "";
		for (int k = 0; k < lettersJsonArray.length(); k++) {
			word = word + lettersJsonArray.getString(k);
		}
		String hPosition = "";
		for (int i = 0; i < rows.length(); i++) {

			for (int j = 0; j < rows.length(); j++) {

				// An empty letters array makes getString(0) throw JSONException.
				if (board[i][j].equals(lettersJsonArray.getString(0))) {

					// Room to the right: with 10 rows and 3 letters, j may be at most 7, covering
					// columns 7, 8 and 9.
					if ((rows.length() - j) >= lettersJsonArray.length()) {
						int x = 0;
						String candidate = "";
						for (int k = 0; k < lettersJsonArray.length(); k++) {
							x = j + k;
							if (board[i][x].equals(lettersJsonArray
									.getString(k))) {
								candidate = candidate + board[i][x];
							} else {
								break;
							}
						}
						// candidate stops growing at the first mismatch, so it equals word only
						// when every step matched; x then holds the last cell's column.
						if (word.equals(candidate)) {
							hPosition = i + ",";
							hPosition = hPosition + j + ",";
							hPosition = hPosition + i + ",";
							hPosition = hPosition + x;
							// break leaves only the column loop, so the scan goes on in later rows
							// and a match there overwrites hPosition. The result therefore comes
							// from the highest row index that has a matching start cell.
							break;
						}
					}
					// Room to the left: j - len >= -1 means j >= len - 1, so with 3 letters j = 2
					// reaches columns 2, 1 and 0.
					if ((j - lettersJsonArray.length()) >= -1) {
						int x = 0;
						String candidate = "";
						for (int k = 0; k < lettersJsonArray.length(); k++) {
							x = j - k;
							if (board[i][x].equals(lettersJsonArray
									.getString(k))) {
								candidate = candidate + board[i][x];
							} else {
								break;
							}
						}
						if (word.equals(candidate)) {
							hPosition = i + ",";
							hPosition = hPosition + j + ",";
							hPosition = hPosition + i + ",";
							hPosition = hPosition + x;
							break;
						}
					}
					// The vertical checks mirror the horizontal ones with i in place of j; the end
					// cell keeps column j.
					if ((rows.length() - i) >= lettersJsonArray.length()) {
						int x = 0;
						String candidate = "";
						for (int k = 0; k < lettersJsonArray.length(); k++) {
							x = i + k;
							if (board[x][j].equals(lettersJsonArray
									.getString(k))) {
								candidate = candidate + board[x][j];
							} else {
								break;
							}
						}
						if (word.equals(candidate)) {
							hPosition = i + ",";
							hPosition = hPosition + j + ",";
							hPosition = hPosition + x + ",";
							hPosition = hPosition + j;
							break;
						}
					}
					if ((i - lettersJsonArray.length()) >= -1) {
						int x = 0;
						String candidate = "";
						for (int k = 0; k < lettersJsonArray.length(); k++) {
							x = i - k;
							if (board[x][j].equals(lettersJsonArray
									.getString(k))) {
								candidate = candidate + board[x][j];
							} else {
								break;
							}
						}
						if (word.equals(candidate)) {
							hPosition = i + ",";
							hPosition = hPosition + j + ",";
							hPosition = hPosition + x + ",";
							hPosition = hPosition + j;
							break;
						}
					}
					// Diagonals need room on both axes; for example, with 5 rows and 3 letters,
					// start (2,2) fits down-right and ends at (4,4).
					if ((rows.length() >= (lettersJsonArray.length() + i) && (rows
							.length() >= (lettersJsonArray.length() + j)))) {
						int x = 0;
						int y = 0;
						String candidate = "";
						for (int k = 0; k < lettersJsonArray.length(); k++) {
							x = i + k;
							y = j + k;
							if (board[x][y].equals(lettersJsonArray
									.getString(k))) {
								candidate = candidate + board[x][y];
							} else {
								break;
							}
						}
						if (word.equals(candidate)) {
							hPosition = i + ",";
							hPosition = hPosition + j + ",";
							hPosition = hPosition + x + ",";
							hPosition = hPosition + y;
							break;
						}
					}
					// Up-left needs i and j both to be at least len - 1.
					if (-1 <= (i - lettersJsonArray.length()) && -1 <= (j - lettersJsonArray
							.length())) {
						String candidate = "";
						int x = 0;
						int y = 0;
						for (int k = 0; k < lettersJsonArray.length(); k++) {
							x = i - k;
							y = j - k;

							if (board[x][y].equals(lettersJsonArray
									.getString(k))) {
								candidate = candidate + board[x][y];
							} else {
								break;
							}
						}
						if (word.equals(candidate)) {
							hPosition = i + ",";
							hPosition = hPosition + j + ",";
							hPosition = hPosition + x + ",";
							hPosition = hPosition + y;
							break;
						}
					}
					if ((rows.length() >= lettersJsonArray.length() + i)
							&& ((-1 <= (j - lettersJsonArray.length())))) {
						int x = 0;
						int y = 0;
						String candidate = "";
						for (int k = 0; k < lettersJsonArray.length(); k++) {
							x = i + k;
							y = j - k;
							if (board[x][y].equals(lettersJsonArray
									.getString(k))) {
								candidate = candidate + board[x][y];
							} else {
								break;
							}
						}
						if (word.equals(candidate)) {
							hPosition = i + ",";
							hPosition = hPosition + j + ",";
							hPosition = hPosition + x + ",";
							hPosition = hPosition + y;
							break;
						}
					}
					if ((rows.length() >= lettersJsonArray.length() + j)
							&& ((-1 <= (i - lettersJsonArray.length())))) {
						int x = 0;
						int y = 0;
						String candidate = "";
						for (int k = 0; k < lettersJsonArray.length(); k++) {
							x = i - k;
							y = j + k;
							if (board[x][y].equals(lettersJsonArray
									.getString(k))) {
								candidate = candidate + board[x][y];
							} else {
								break;
							}
						}
						if (word.equals(candidate)) {
							hPosition = i + ",";
							hPosition = hPosition + j + ",";
							hPosition = hPosition + x + ",";
							hPosition = hPosition + y;
						} else {
							// On a miss, the last direction uses continue instead of falling
							// through, with the same effect: the scan moves to the next cell.
							continue;
						}
						break;
					}
				}

			}
		}
		// Empty when no start cell and direction spell the word.
		return hPosition;

	}
}
