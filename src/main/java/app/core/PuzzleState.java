package app.core;

import android.graphics.Rect;

import app.common.GameConfig;

/**
 * A puzzle as saved: only the positions string ("XXYY" for a word not found, else the codes of
 * its first and last cells, comma-separated in word order) is stored, so setup rebuilds the word
 * spec and the traces of the found words for BoardView.loadBoard from it.
 */
public class PuzzleState {
	public int id;
	public boolean solved;
	public boolean paused;
	public int score;
	public int elapsedSeconds;
	public String gridData = "";
	public String wordData = "";
	public String extraData = "-";

	public PuzzleState(int id, int score, boolean solved) {
		this.id = id;
		this.score = score;
		this.solved = solved;
	}

	public void setup(String board, String positions, String wordList, boolean solved, int elapsed, int score,
			boolean paused, boolean isLandscape) {
		this.solved = solved;
		this.paused = paused;
		this.score = score;
		elapsedSeconds = elapsed;
		gridData = board;
		String[] names = wordList.split(",");
		String[] found = positions.split(",");
		StringBuilder spec = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			ThemeConfig word = new ThemeConfig(names[i]);
			if (i < found.length && found[i].length() == 4 && !found[i].equals("XXYY")) {
				word.enabled = true;
				word.setColorHex(GameConfig.colorTable[i].substring(2));
				word.labels[0] = found[i].substring(0, 2);
				word.labels[1] = found[i].substring(2);
			}
			spec.append(i > 0 ? ";" : "").append(word);
		}
		wordData = spec.toString();
		// A trace as BoardView saves one: the line starts at the last cell and ends at the first.
		BoardModel model = new BoardModel(board, wordData, isLandscape);
		StringBuilder traces = new StringBuilder();
		for (int i = 0; i < model.words.size(); i++) {
			ThemeConfig word = model.words.get(i);
			if (word.enabled) {
				Rect first = model.cellAt(word.labels[0]).bounds, last = model.cellAt(word.labels[1]).bounds;
				traces.append(traces.length() > 0 ? "=" : "").append(new WordLine(last.centerX(), last.centerY(),
						new TraceStyle(first.centerX(), first.centerY(), GameConfig.colorTable[i], GameConfig.traceWidth)));
			}
		}
		extraData = traces.length() > 0 ? traces.toString() : "-";
	}

	public void reset() {
		solved = paused = false;
		score = elapsedSeconds = 0;
		gridData = wordData = "";
		extraData = "-";
	}
}
