package app.core;

public class GameEntry {
	public String board = null;
	public String foundPositions = "";
	public String solution = null;
	public boolean solved = false;
	public int elapsed = 0;
	public int score = 0;
	public boolean paused = false;
	public String coverUrl = null;
	public String author = null;
	public String source = null;

	@Override
	public String toString() {
		// Only four fields are written; board, solution, solved flag and the unused fields are left out.
		return foundPositions + "," + elapsed + "," + score + "," + paused;
	}
}
