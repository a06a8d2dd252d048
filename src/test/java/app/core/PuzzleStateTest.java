/*
 * Checks how PuzzleState.setup turns a board, a comma list of found-word positions and the word
 * list into wordData and extraData, and that BoardModel reads that wordData back to the same cells
 * and the same positions string. GameConfig.screenWidth fixes the cell size that the trace
 * coordinates are computed from.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.common.GameConfig;

public class PuzzleStateTest {

	@Test
	public void restoresAHalfFoundBoardAndWritesItsPositionsBack() {
		GameConfig.screenWidth = 500; // 5 cells of 100 px, traces 75 px wide
		// Each entry pairs with the word at the same index and holds two two-letter labels, which
		// become the word's start and end labels in wordData; XXYY leaves SJK unfound, in grey
		// 808080.
		String positions = "CCCE,XXYY,CCEC";
		PuzzleState state = new PuzzleState(7, 0, false);
		// With 100 px cells, SEF runs from row 2 col 2 to col 4, so its trace goes from centre
		// (250,250) to (450,250); SDG runs down column 2 to (250,450).
		state.setup(WordFinderTest.BOARD, positions, "SEF,SJK,SDG", false, 65, 14000, false, false);

		// Found words take the colorTable entry at their index in the word list (SEF 0, SDG 2);
		// wordData stores it without its first two characters.
		String c0 = GameConfig.colorTable[0], c2 = GameConfig.colorTable[2];
		assertEquals("SEF,Y,Y," + c0.substring(2) + ",CC,CE;SJK,N,Y,808080,XX,YY;SDG,Y,Y," + c2.substring(2) + ",CC,EC",
				state.wordData);
		// One trace per found word: last cell centre, colour, first cell centre, width.
		assertEquals("450.0,250.0," + c0 + ",250.0,250.0,75=250.0,450.0," + c2 + ",250.0,250.0,75", state.extraData);

		BoardModel model = new BoardModel(state.gridData, state.wordData, false);
		// cells is indexed [row][col]: SEF covers row 2 cols 3 and 4, SDG reaches row 4 col 2, and
		// SJK's cells stay unfound.
		assertTrue(model.cells[2][3].found && model.cells[2][4].found && model.cells[4][2].found);
		assertFalse(model.cells[1][1].found || model.cells[0][0].found);
		assertEquals("S", model.cells[2][2].letter);
		// The positions string as the board screens build it from the words' labels.
		String written = "";
		for (ThemeConfig word : model.words)
			written += (written.isEmpty() ? "" : ",") + word.labels[0] + word.labels[1];
		assertEquals(positions, written);
	}

	@Test
	public void aNewBoardHasNoFoundWordsAndNoTraces() {
		PuzzleState state = new PuzzleState(7, 0, false);
		// An empty positions string leaves every word unfound.
		state.setup(WordFinderTest.BOARD, "", "SEF,SJK", false, 0, 0, false, false);
		assertEquals("SEF,N,Y,808080,XX,YY;SJK,N,Y,808080,XX,YY", state.wordData);
		// "-" is what extraData holds when there are no traces, not an empty string.
		assertEquals("-", state.extraData);
	}
}
