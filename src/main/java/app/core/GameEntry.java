package app.core;

public class GameEntry {
	public String gameId = null;
	public String themeName = "";
	public String ruleSet = null;
	public boolean solved = false;
	public int wordsFound = 0;
	public int wordsTotal = 0;
	public boolean locked = false;
	public String coverUrl = null;
	public String author = null;
	public String source = null;

	@Override
	public String toString() {
		// Only four fields are written; ids, rule set, solved flag and URLs are left out.
		return themeName + "," + wordsFound + "," + wordsTotal + "," + locked;
	}
}
