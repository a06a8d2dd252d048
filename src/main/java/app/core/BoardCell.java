package app.core;

import android.graphics.Rect;

/** One letter of the board with its rectangle in the BoardView, in pixels. */
public class BoardCell {
	public Rect bounds;
	public String letter;
	public boolean found = false;

	public BoardCell(String letter, Rect bounds) {
		this.letter = letter;
		this.bounds = bounds;
	}
}
