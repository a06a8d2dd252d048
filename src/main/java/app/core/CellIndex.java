package app.core;

/** A board cell by row and column, both from 0. */
public class CellIndex {
	public int row;
	public int col;

	public CellIndex(int row, int col) {
		this.row = row;
		this.col = col;
	}
}
