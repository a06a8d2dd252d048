/*
 * Holds one word of a solution with its start and end cells.
 */
package app.core;

public class SolutionHint {
	public CellIndex start;
	public CellIndex end;
	public String word;

	public SolutionHint(CellIndex start, CellIndex end, String word) {
		this.start = start;
		this.end = end;
		this.word = word;
	}
}
