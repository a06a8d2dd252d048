/*
 * Tracks a drag across the letter grid along rows, columns and the four diagonals. startSelection
 * fixes the anchor, and each extendSelection rebuilds the run of cells from the anchor towards the
 * touched cell. The getters expose that run, whether it reached the touched cell, and the cell
 * just before where it stopped. startSelection must come first, since every walk reads start.
 */
package app.core;

import java.util.Vector;

import app.common.GameConfig;

public class LineSelector implements BoardView.SelectionListener {

	private CellIndex start;
	private CellIndex end;
	private CellIndex last;

	/**
	 * getSelectedCells returns this same Vector, which computePath clears and refills in place, so
	 * callers holding it see each new walk.
	 */
	private Vector<CellIndex> path = new Vector<CellIndex>();
	private boolean found = false;

	@Override
	public Vector<CellIndex> getSelectedCells() {
		return path;
	}

	@Override
	public void startSelection(CellIndex cell) {
		start = cell;
	}

	@Override
	public boolean isSelectionValid() {
		return found;
	}

	@Override
	public CellIndex peekLastCell() {
		return last;
	}

	@Override
	public void extendSelection(CellIndex cell) {
		end = cell;
		// Touching the anchor again sets found false but keeps path and last from the previous
		// walk.
		if (start.row == end.row && start.col == end.col) {
			found = false;
			return;
		} else {
			computePath();
		}
	}

	// Walks from start towards end; "last" is the cell one step back from where the walk stopped.
	public void computePath() {
		found = false;
		path.removeAllElements();
		if (start.row == end.row) {
			path.add(new CellIndex(start.row, start.col));
			int col = start.col;
			int row = start.row;
			// Here col exceeds end.col, so col is at least 1 and the do-while's first step stays
			// on the grid; each of the other branches likewise starts with at least one step of
			// room.
			if (col > end.col) {
				do {
					col--;
					path.add(new CellIndex(start.row, col));
					if (col == end.col) {
						found = true;
						break;
					}
				} while (col > 0);
				last = new CellIndex(row, col + 1);
				return;
			} else {
				do {
					col++;
					path.add(new CellIndex(start.row, col));
					if (col == end.col) {
						found = true;
						break;
					}
				} while (col < GameConfig.gridSize - 1);
				last = new CellIndex(row, col - 1);
				return;
			}
		} else if (start.col == end.col) {
			path.add(new CellIndex(start.row, start.col));
			int row = start.row;
			int col = start.col;
			if (row > end.row) {
				do {
					row--;
					path.add(new CellIndex(row, start.col));
					if (row == end.row) {
						found = true;
						break;
					}
				} while (row > 0);
				last = new CellIndex(row + 1, col);
				return;
			} else {
				do {
					row++;
					path.add(new CellIndex(row, start.col));
					if (row == end.row) {
						found = true;
						break;
					}
				} while (row < GameConfig.gridSize - 1);
				last = new CellIndex(row - 1, col);
				return;
			}
		} else if (start.row > end.row) {
			path.add(new CellIndex(start.row, start.col));
			int col = start.col;
			int row = start.row;
			if (col > end.col) {
				do {
					col--;
					row--;
					path.add(new CellIndex(row, col));
					if (row == end.row && col == end.col) {
						found = true;
						break;
					}
				} while (col > 0 && row > 0);
				last = new CellIndex(row + 1, col + 1);
				return;
			} else {
				do {
					col++;
					row--;
					path.add(new CellIndex(row, col));
					if (row == end.row && col == end.col) {
						found = true;
						break;
					}
				} while (row > 0 && col < GameConfig.gridSize - 1);
				last = new CellIndex(row + 1, col - 1);
				return;
			}
		} else {
			path.add(new CellIndex(start.row, start.col));
			int col = start.col;
			int row = start.row;
			if (end.col > col) {
				do {
					col++;
					row++;
					path.add(new CellIndex(row, col));
					if (row == end.row && col == end.col) {
						found = true;
						break;
					}
				} while (col < GameConfig.gridSize - 1 && row < GameConfig.gridSize - 1);
				last = new CellIndex(row - 1, col - 1);
				return;
			} else {
				do {
					col--;
					row++;
					path.add(new CellIndex(row, col));
					if (row == end.row && col == end.col) {
						found = true;
						break;
					}
				} while (col > 0 && row < GameConfig.gridSize - 1);
				last = new CellIndex(row - 1, col + 1);
				return;
			}
		}
	}

}
