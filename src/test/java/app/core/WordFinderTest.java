package app.core;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;

public class WordFinderTest {

	/** Every word starts at the centre S and runs two cells in one of the eight directions. */
	static final String BOARD = "{\"board\":[[\"K\",\"Z\",\"P\",\"Z\",\"O\"],[\"Z\",\"J\",\"U\",\"N\",\"Z\"],"
			+ "[\"X\",\"W\",\"S\",\"E\",\"F\"],[\"Z\",\"L\",\"D\",\"H\",\"Z\"],[\"M\",\"Z\",\"G\",\"Z\",\"I\"]]}";

	static JSONArray letters(String word) {
		JSONArray a = new JSONArray();
		for (char ch : word.toCharArray())
			a.put(String.valueOf(ch));
		return a;
	}

	@Test
	public void findsAWordInEachOfTheEightDirections() throws Exception {
		String[][] cases = { { "SEF", "2,2,2,4" }, { "SWX", "2,2,2,0" }, { "SDG", "2,2,4,2" }, { "SUP", "2,2,0,2" },
				{ "SHI", "2,2,4,4" }, { "SJK", "2,2,0,0" }, { "SLM", "2,2,4,0" }, { "SNO", "2,2,0,4" } };
		for (String[] c : cases)
			assertEquals(c[0], c[1], WordFinder.findWordPosition(BOARD, letters(c[0])));
	}

	@Test
	public void answersEmptyForAWordThatIsNotThere() throws Exception {
		// S and E are there in a row, but F is not followed by another letter.
		assertEquals("", WordFinder.findWordPosition(BOARD, letters("SEFA")));
		assertEquals("", WordFinder.findWordPosition(BOARD, letters("SEZ")));
	}
}
