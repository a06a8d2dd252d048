package app.core;

import android.graphics.Rect;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.GameConfig;

/**
 * The letters of a board, {"board":[["A","B",..],..]}, as cells[row][col] with their pixel
 * rectangles, and the words to find, one ThemeConfig definition each, separated by ";". Cells on
 * the line between a found word's two labels are marked found.
 */
public class BoardModel {
	public BoardCell[][] cells;
	public Vector<ThemeConfig> words = new Vector<ThemeConfig>();

	public BoardModel(String boardData, String wordSpec, boolean isLandscape) {
		try {
			JSONArray rows = new JSONObject(boardData).getJSONArray("board");
			int n = rows.length();
			// The board fills the short side of the screen; in landscape the heading, scaleHeight(58),
			// sits above it in that side.
			int side = isLandscape ? GameConfig.screenWidth - GameConfig.screenHeight * 58 / 480 : GameConfig.screenWidth;
			int cell = side / n;
			GameConfig.gridSize = n;
			GameConfig.cellSize = cell;
			GameConfig.cellWidth = cell;
			GameConfig.boardWidth = cell * n;
			// Traces and the hint circle are three quarters of a cell wide.
			GameConfig.traceWidth = cell * 3 / 4;
			cells = new BoardCell[n][n];
			for (int r = 0; r < n; r++) {
				JSONArray row = rows.getJSONArray(r);
				for (int c = 0; c < n; c++) {
					cells[r][c] = new BoardCell(row.get(c).toString(), new Rect(c * cell, r * cell, (c + 1) * cell, (r + 1) * cell));
				}
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		for (String def : wordSpec.split(";")) {
			ThemeConfig word = new ThemeConfig(def);
			words.add(word);
			if (word.enabled) {
				int firstRow = word.labels[0].charAt(0) - 'A', firstCol = word.labels[0].charAt(1) - 'A';
				int lastRow = word.labels[1].charAt(0) - 'A', lastCol = word.labels[1].charAt(1) - 'A';
				int steps = Math.max(Math.abs(lastRow - firstRow), Math.abs(lastCol - firstCol));
				for (int k = 0; k <= steps; k++) {
					cells[firstRow + k * Integer.signum(lastRow - firstRow)][firstCol + k * Integer.signum(lastCol - firstCol)].found = true;
				}
			}
		}
	}

	/** The cell of a two-letter code, row then column from 'A': "CF" is row 2, column 5. */
	BoardCell cellAt(String code) {
		return cells[code.charAt(0) - 'A'][code.charAt(1) - 'A'];
	}
}
