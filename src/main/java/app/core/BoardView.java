/*
 * Draws a square letter grid and turns touch drags into word selections: onTouch locates the cell
 * under the finger with findCell, hands the start and end cells to a SelectionListener, and on
 * release checkSelection compares the selected letters, read forwards or backwards, with the
 * unfound entries of boardModel.words. A match goes through markWordFound, which flags the word
 * and its cells, and the live trace is stored in savedTraces at index savedCount. When savedCount
 * reaches the word count, the WordSelectionListener gets onBoardFinished. onDraw paints the grid,
 * the saved traces, the live trace and the letters, then any hint and the one-time tutorial word.
 * loadBoard must run before drawing or touch, since both read boardModel, and saved traces
 * round-trip as text through getSavedPoints and loadBoard.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.GameConfig;
import prefs.Prefs;
import word.search.puzzle.game.BoardStoryActivity;
import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;
import word.search.puzzle.game.UserThemeBoardActivity;

/**
 * Square grid view that turns a drag across cells into a selection, checks it against
 * boardModel.words and keeps one saved trace per found word. Rows and columns both run from 0 to
 * GameConfig.gridSize - 1.
 */
public class BoardView extends View implements View.OnTouchListener {
    /**
     * Shared by all instances; markWordFound adds one for each word it marks, the tutorial word
     * included.
     */
    public static int wordsFound;
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BoardModel boardModel = null;
    private SelectionListener selectionListener = null;
    private GameActivity game = null;
    private HintListener hintListener = null;
    private Rect textBounds = null;
    /**
     * Pixel centre of the last cell hit by findCell, or of the cell chosen by a one-cell-over
     * match; it is the end point of the live trace whenever the finger is off the grid.
     */
    private int startX = 0;
    private int startY = 0;
    /**
     * Row and column of the last cell hit; onTouch passes them to the selection listener and
     * resets both to 0 after a match.
     */
    private int hitRow = 0;
    private int hitCol = 0;
    /**
     * Set by findCell: true only when the last touch point lay inside some cell's bounds.
     */
    boolean touchingCell = false;
    private WordSelectionListener wordListener = null;
    /**
     * Number of stored traces and the insert index for the next one; onTouch ignores touches once
     * it reaches boardModel.words.size().
     */
    private int savedCount = 0;
    /**
     * Start point, colour and width for the trace begun at ACTION_DOWN; each WordLine built during
     * the drag pairs this style with the current end point.
     */
    private TraceStyle pendingStyle = null;
    /**
     * Trace currently following the finger; null between drags.
     */
    private WordLine activeTrace = null;
    /**
     * Index of the word matched by the last checkSelection, or 0 when none matched; it picks the
     * stored trace's colour from GameConfig.colorTable.
     */
    private int lastWordIndex = 0;
    private Vector<WordLine> savedTraces = new Vector();

    /**
     * Receives the pixel centre of the hinted word's first cell on every draw while a hint is
     * active, and a clear call when that word is found.
     */
    public interface HintListener {
        void onHintCleared();

        void onHintShown(int letterX, int letterY);
    }

    /**
     * Holds the cells of the current drag; this view reports only the start cell at ACTION_DOWN
     * and the last hit cell at ACTION_UP, then reads the resulting cells back.
     */
    public interface SelectionListener {
        Vector<CellIndex> getSelectedCells();

        boolean isSelectionValid();

        void extendSelection(CellIndex position);

        CellIndex peekLastCell();

        void startSelection(CellIndex position);
    }

    /**
     * Game events raised by this view: board loaded, word found with the last hit cell, wrong or
     * invalid selection, and all words found.
     */
    public interface WordSelectionListener {
        void onBoardFinished(boolean lastWord);

        void onBoardLoaded();

        void onWordFound(int wordIndex, int row, int col);

        void onWrongWord();
    }

    /**
     * Needs the GameActivity for the scaled text size, the font, the sound manager settings and
     * the colours; the text size is 18 passed through game.scaleWidthFloat.
     */
    public BoardView(GameActivity activity) {
        super(activity);

        game = activity;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        setDrawingCacheEnabled(false);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextSize(game.scaleWidthFloat(18));
        textPaint.setAntiAlias(true);

        // The typeface is applied only when storage has a current font; otherwise the paint keeps
        // its default.
        if (game.storage.getCurrentFont() != null) {
            textPaint.setTypeface(game.storage.getCurrentFont().typeface);
        }
    }

    /**
     * Acts only while the hint flag is set and the found word is the hinted one. Resetting
     * hintWordIndex to -1 stops onDraw from calling drawHint, which needs hintWordIndex >= 0.
     */
    private void clearHint(int wordIndex) {
        if (GameConfig.hintActive) {
            if (wordIndex == GameConfig.hintWordIndex) {
                if (hintListener != null) {
                    hintListener.onHintCleared();
                }
                GameConfig.hintActive = false;
                GameConfig.hintWordIndex = -1;
            }
        }
    }

    // Marks the first word of the board automatically for the tutorial
    private void processTutorialWord(Canvas canvas) throws JSONException {
        // Takes the first "val_word" entry from the JSON held in GameConfig.solution. WordFinder
        // must answer "row1,col1,row2,col2", or an empty string when there is no match, in which
        // case nothing happens.
        JSONArray wordLetters = new JSONObject(GameConfig.solution).optJSONArray("val_word");
        String position = WordFinder.findWordPosition(GameConfig.board, wordLetters.optJSONArray(0));

        if (position.length() > 0) {
            String[] coords = position.split(",");
            // Coordinates are parsed as row and column pairs and index boardModel.cells directly,
            // so they have to lie inside the grid.
            BoardCell startCell = boardModel.cells[Integer.parseInt(coords[0])][Integer.parseInt(coords[1])];
            BoardCell endCell = boardModel.cells[Integer.parseInt(coords[2])][Integer.parseInt(coords[3])];
            // Driving the selection listener with the word's two end cells lets markWordFound
            // below read the selected cells from it.
            selectionListener.startSelection(new CellIndex(Integer.parseInt(coords[0]), Integer.parseInt(coords[1])));
            selectionListener.extendSelection(new CellIndex(Integer.parseInt(coords[2]), Integer.parseInt(coords[3])));

            // The trace runs from the start cell centre, held in TraceStyle with the first colour
            // of colorTable, to the end cell centre held by WordLine, and is drawn straight onto
            // this frame's canvas.
            WordLine tutorialTrace
                = new WordLine(endCell.bounds.centerX(), endCell.bounds.centerY(), new TraceStyle(startCell.bounds.centerX(), startCell.bounds.centerY(), GameConfig.colorTable[0], GameConfig.traceWidth));
            tutorialTrace.draw(canvas, linePaint);
            pendingStyle = new TraceStyle(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]), GameConfig
                .colorCode, GameConfig.traceWidth);
            activeTrace = tutorialTrace;
            // Before the trace is saved at index savedCount, its colour is replaced with
            // colorTable[lastWordIndex].
            tutorialTrace.setColorHex(GameConfig.colorTable[lastWordIndex]);
            activeTrace.setHighlighted(game.soundManager.isHighlightEnabled());
            savedTraces.add(savedCount, activeTrace);
            pendingStyle = null;
            activeTrace = null;
            savedCount += 1;
            Prefs.putBoolean(getContext(), "tutorial_word_made", true);
            markWordFound(0, null, true);
            // Clearing the pending flag stops onDraw from repeating this on later frames; only the
            // first flag found set is cleared.
            if (BoardStoryActivity.tutorialWordPending) {
                BoardStoryActivity.tutorialWordPending = false;
            } else if (UserThemeBoardActivity.tutorialWordPending) {
                UserThemeBoardActivity.tutorialWordPending = false;
            }
            // Requests a redraw so the saved trace and the white found letters appear.
            invalidate();
        }
    }

    /**
     * Scans rows, then columns, for the cell whose bounds hold the point. The inner break leaves
     * the column loop and the touchingCell check then leaves the row loop, keeping i as hitRow. A
     * point outside every cell leaves startX, startY, hitRow and hitCol at their earlier values.
     */
    private void findCell(float x, float y) {
        touchingCell = false;
        for (int i = 0; i < GameConfig.gridSize; i++) {
            for (int j = 0; j < GameConfig.gridSize; j++) {
                BoardCell cell = boardModel.cells[i][j];
                if (cell.bounds.contains((int) x, (int) y)) {
                    startY = (cell.bounds.top + GameConfig.cellWidth / 2);
                    // Cell centre uses half of GameConfig.cellWidth, as drawLetters does. With
                    // left 100 and cellWidth 60 this gives 130 (integer division).
                    startX = (cell.bounds.left + GameConfig.cellWidth / 2);
                    touchingCell = true;
                    hitCol = j;

                    break;
                }
            }
            if (touchingCell) {
                hitRow = i;
                break;
            }
        }
    }

    /**
     * Returns true when the selected letters, in either direction, spell a word of
     * boardModel.words whose enabled flag is still false, or do so once the last selected letter
     * is dropped. Words are checked in list order, and for each word the full match comes before
     * the one-over match, so the first qualifying index wins. A one-letter selection never
     * matches. Example: dragging C-A-T-S over the word CAT fails the full test, then partialWord
     * CAT matches.
     */
    private boolean checkSelection() {
        boolean word_found = false;
        lastWordIndex = 0;
        if (selectionListener != null) {
            String reversedWord = "";
            CellIndex current = null;
            String selectedWord = "";
            // selectedWord gets the letters in selection order and reversedWord in reverse order,
            // so a word matches whichever way it was dragged.
            for (int i = 0; i < selectionListener.getSelectedCells().size(); i++) {
                current = selectionListener.getSelectedCells().get(i);
                selectedWord += boardModel.cells[current.row][current.col].letter;
            }
            for (int j = selectionListener.getSelectedCells().size() - 1; j >= 0; j--) {
                current = selectionListener.getSelectedCells().get(j);
                reversedWord += boardModel.cells[current.row][current.col].letter;
            }
            if (selectedWord.length() > 1) {
                String partialWord = selectedWord.substring(0, selectedWord.length() - 1);
                for (int i = 0; i < boardModel.words.size(); i++) {
                    if ((selectedWord.equalsIgnoreCase(boardModel.words.get(i).name))
                        || (reversedWord.equalsIgnoreCase(boardModel.words.get(i).name))) {
                        if (!boardModel.words.get(i).enabled) {
                            GameConfig.lastError = boardModel.words.get(i).name;
                            clearHint(i);
                            markWordFound(i, current, true);
                            lastWordIndex = i;
                            word_found = true;
                            break;
                        }
                    }
                    // A selection that runs one cell past the word still counts
                    if ((partialWord.equalsIgnoreCase(boardModel.words.get(i).name))
                        || (new StringBuffer(partialWord).reverse().toString().equalsIgnoreCase(boardModel.words.get(i).name))) {
                        if (!boardModel.words.get(i).enabled) {
                            // In the one-over case, the live trace's end moves to the centre of
                            // the cell the listener reports through peekLastCell, and hitRow and
                            // hitCol follow it.
                            CellIndex lastCell = selectionListener.peekLastCell();

                            BoardCell cell = boardModel.cells[lastCell.row][lastCell.col];
                            hitCol = lastCell.col;
                            hitRow = lastCell.row;
                            startY = (cell.bounds.top + GameConfig.cellWidth / 2);
                            startX = (cell.bounds.left + GameConfig.cellWidth / 2);
                            activeTrace = new WordLine(startX, startY, pendingStyle);
                            GameConfig.lastError = boardModel.words.get(i).name;
                            clearHint(i);
                            // Passing false tells markWordFound to leave the extra last cell
                            // unmarked.
                            markWordFound(i, current, false);
                            lastWordIndex = i;
                            word_found = true;
                            break;
                        }
                    }
                }
            }
        }
        return word_found;
    }

    /**
     * Flags the word as found, gives it its colorTable colour minus the first two characters, and
     * marks its cells found so drawLetters paints them white. labels[0] gets the first cell, and
     * each later cell overwrites labels[1], so labels[1] ends with the last cell marked; row 2,
     * column 3 is written as CD, with letters counted from A. When forward is false, the last
     * selected cell is skipped. The listener then gets the word index with hitRow and hitCol.
     */
    private void markWordFound(int wordIndex, CellIndex startPos, boolean forward) {
        boardModel.words.get(wordIndex).enabled = true;
        ThemeConfig activeWord = boardModel.words.get(wordIndex);
        String traceColor = GameConfig.colorTable[wordIndex];
        activeWord.setColorHex(traceColor.substring(2, traceColor.length()));
        wordsFound += 1;
        if (forward) {
            for (int i = 0; i < selectionListener.getSelectedCells().size(); i++) {
                CellIndex position = selectionListener.getSelectedCells().get(i);
                boardModel.cells[position.row][position.col].found = true;
                boardModel.words.get(wordIndex).labels[(i > 0 ? 1 : 0)] = ("" + (char) (position.row + 65) + (char) (position.col + 65));
            }
        } else {
            for (int i = 0; i < selectionListener.getSelectedCells().size() - 1; i++) {
                CellIndex position = selectionListener.getSelectedCells().get(i);
                boardModel.cells[position.row][position.col].found = true;
                boardModel.words.get(wordIndex).labels[(i > 0 ? 1 : 0)] = ("" + (char) (position.row + 65) + (char) (position.col + 65));
            }
        }
        if (wordListener != null) {
            wordListener.onWordFound(wordIndex, hitRow, hitCol);
        }
    }

    /**
     * Splits the text at '=' into entries and each entry at commas. Fields 0 and 1 become the
     * WordLine point, fields 3 and 4 the TraceStyle point, field 2 its colour and field 5 its
     * integer width. Text of length one or less, such as the '-' that getSavedPoints writes when
     * there are no traces, adds nothing.
     */
    private void setSavedPoints(String restoreData) {
        if (restoreData.length() > 1) {
            String[] traces = restoreData.split("=");
            for (int i = 0; i < traces.length; i++) {
                String[] attributes = traces[i].split(",");
                savedTraces.add(
                    new WordLine(Float.parseFloat(attributes[0]), Float.parseFloat(attributes[1]), new TraceStyle(Float.parseFloat(attributes[3]), Float.parseFloat(attributes[4]), attributes[2], Integer.parseInt(attributes[5]))));
            }
        }
    }

    /**
     * Applies the sound manager's highlight setting to every saved trace, skipping null slots.
     */
    public void refreshTraces() {
        if (savedTraces != null) {
            for (int i = 0; i < savedTraces.size(); i++) {
                if (savedTraces.get(i) != null) {
                    savedTraces.get(i).setHighlighted(game.soundManager.isHighlightEnabled());
                }
            }
        }
    }

    /**
     * Empties savedTraces; loadBoard sets savedCount again from the list size.
     */
    public void clearTraces() {
        if (savedTraces != null) {
            savedTraces.removeAllElements();
        }
    }

    /**
     * Each pass draws the top edge of row i and the left edge of column i; the last pass adds the
     * right and bottom borders. Stroke width and colour are reset on every pass.
     */
    public void drawGrid(Canvas canvas) {
        for (int i = 0; i < GameConfig.gridSize; i++) {
            linePaint.setStrokeWidth(GameConfig.gridLineWidth);
            linePaint.setColor(game.getResources().getColor(R.color.gride_color));

            // The first and last cells of row i give the horizontal line along the top of that
            // row.
            BoardCell[] cells = boardModel.cells[i];
            BoardCell firstCell = cells[0];
            BoardCell lastCell = cells[(GameConfig.gridSize - 1)];
            canvas.drawLine(
                firstCell.bounds.left,
                firstCell.bounds.top,
                lastCell.bounds.right,
                lastCell.bounds.top,
                linePaint);
            // The top and bottom cells of column i give the vertical line along its left edge,
            // from the grid top to the grid bottom.
            BoardCell top = boardModel.cells[0][i];
            BoardCell bottom = boardModel.cells[(GameConfig.gridSize - 1)][i];
            canvas.drawLine(top.bounds.left, top.bounds.top, bottom.bounds.left, bottom.bounds.bottom, linePaint);
            if (i == GameConfig.gridSize - 1) {
                canvas.drawLine(top.bounds.right, top.bounds.top, bottom.bounds.right, bottom.bounds.bottom, linePaint);
                canvas.drawLine(firstCell.bounds.left, firstCell.bounds.bottom, lastCell.bounds.right, lastCell.bounds.bottom, linePaint);
            }
        }
    }

    /**
     * Asks WordFinder for the word at index hintWordIndex and reports its start cell centre to
     * hintListener. Any failure is printed so the rest of onDraw still runs.
     */
    public void drawHint(Canvas canvas) {
        try {
            String[] data = GameConfig.wordList.split(",");
            int wordIndex = GameConfig.hintWordIndex;
            JSONArray wordLetters = new JSONObject(GameConfig.solution).optJSONArray("val_word");
            // The hinted word's letters come from the val_word array at hintWordIndex; an empty
            // position string means no match, and nothing is reported.
            String position = WordFinder.findWordPosition(GameConfig.board, wordLetters.optJSONArray(wordIndex));


            if (position.length() > 0) {
                String[] coords = position.split(",");

                BoardCell startCell = boardModel.cells[Integer.parseInt(coords[0])][Integer.parseInt(coords[1])];
                if (hintListener != null) {
                    hintListener.onHintShown(startCell.bounds.centerX(), startCell.bounds.centerY());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Found cells are drawn in opaque white and the rest in grey 119, 119, 119. Each letter is
     * centred horizontally by its measured width, and its baseline sits half its height below the
     * cell centre. Example: top 100, cellWidth 60 and a text height of 20 give a baseline of 140,
     * or 136 for Q, since 20 / 3 is 6.
     */
    public void drawLetters(Canvas canvas) {
        for (int i = 0; i < GameConfig.gridSize; i++) {
            for (int j = 0; j < GameConfig.gridSize; j++) {
                BoardCell cell = boardModel.cells[i][j];
                if (cell.found) {
                    textPaint.setARGB(255, 255, 255, 255);
                } else {
                    textPaint.setARGB(255, 119, 119, 119);
                }
                textBounds = new Rect();
                // Only the first character of the letter is measured.
                textPaint.getTextBounds(cell.letter, 0, 1, textBounds);
                String letter = cell.letter;
                // Q is shifted by a smaller amount than the other letters
                canvas.drawText(letter, cell.bounds.left
                    + GameConfig.cellWidth / 2
                    - textBounds.width() / 2, cell.bounds.top + GameConfig.cellWidth / 2
                    + ("Q".equalsIgnoreCase(letter) ? textBounds.height() / 3 : textBounds.height() / 2), textPaint);
            }
        }
    }

    public BoardModel getBoardInfo() {
        return boardModel;
    }

    /**
     * Joins each saved trace's toString with '=', so three traces give a=b=c; returns '-' when
     * none are saved, which setSavedPoints reads back as no traces.
     */
    public String getSavedPoints() {
        String data = "-";
        if (savedTraces.size() > 0) {
            data = "";
            for (int i = 0; i < savedTraces.size(); i++) {
                if (data.length() > 0) {
                    data += "=";
                }
                data += savedTraces.get(i).toString();
            }
        }
        return data;
    }

    /**
     * Builds the BoardModel from the board and word text, appends the restored traces and starts
     * savedCount at their number, so a resumed board keeps the earlier words' traces in place.
     */
    public void loadBoard(String boardData, String wordSpec, String restoreData, boolean isLandscape) {
        boardModel = new BoardModel(boardData, wordSpec, isLandscape);
        setSavedPoints(restoreData);
        refreshTraces();
        savedCount = savedTraces.size();

        if (wordListener != null) {
            wordListener.onBoardLoaded();
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Later draws cover earlier ones: the grid first, then saved traces, then the live trace,
        // then the letters on top.
        if (game.soundManager.isGridEnabled()) {
            drawGrid(canvas);
        }
        if (savedTraces != null) {
            for (int i = 0; i < savedTraces.size(); i++) {
                if (savedTraces.get(i) != null) {
                    savedTraces.get(i).draw(canvas, linePaint);
                }
            }
        }
        if (activeTrace != null) {
            activeTrace.draw(canvas, linePaint);
        }
        drawLetters(canvas);
        // The hint is redrawn on every frame while active, so hintListener gets onHintShown on
        // each redraw.
        if ((GameConfig.hintActive) && (GameConfig.hintWordIndex >= 0)) {
            drawHint(canvas);
        }
        // Tutorial marking uses cell bounds and draws on this canvas, and it clears its own
        // pending flag, so it runs in a single pass.
        if ((BoardStoryActivity.tutorialWordPending) || (UserThemeBoardActivity.tutorialWordPending)) {
            try {
                processTutorialWord(canvas);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Touch is handled only while GameConfig.gridLinesEnabled is set and unfound words remain. Any
     * exception is swallowed, and true is always returned, so the view keeps receiving the rest of
     * each gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (GameConfig.gridLinesEnabled) {
            try {
                if (savedCount < boardModel.words.size()) {
                    findCell(event.getX(), event.getY());
                    // On a move the line follows the finger over a cell and falls back to
                    // the last hit cell centre elsewhere.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        activeTrace =
                            new WordLine(touchingCell ? event.getX() : startX, touchingCell ? event
                                .getY() : startY, pendingStyle);
                        invalidate();
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (touchingCell) {
                            // A drag starts only on a cell; its TraceStyle fixes the start at that
                            // cell's centre with the current colour code and width.
                            pendingStyle = new TraceStyle(startX, startY, GameConfig.colorCode, GameConfig.traceWidth);
                            if (selectionListener != null) {
                                selectionListener.startSelection(new CellIndex(hitRow, hitCol));
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (touchingCell) {
                            // On release over a cell, the trace snaps to that cell's centre; off
                            // the grid, the trace from the last move is kept.
                            activeTrace = new WordLine(startX, startY, pendingStyle);
                        }
                        if (selectionListener != null) {
                            // The selection ends at the last cell hit during the gesture, even
                            // when the finger lifted outside the grid.
                            selectionListener.extendSelection(new CellIndex(hitRow, hitCol));
                            if (selectionListener.isSelectionValid()) {
                                if (checkSelection()) {
                                    // The matched word's colour replaces the drag colour before
                                    // the trace is stored at index savedCount.
                                    activeTrace.setColorHex(GameConfig.colorTable[lastWordIndex]);
                                    activeTrace.setHighlighted(game.soundManager.isHighlightEnabled());
                                    savedTraces.add(savedCount, activeTrace);
                                    pendingStyle = null;
                                    activeTrace = null;
                                    savedCount += 1;
                                    hitRow = 0;
                                    hitCol = 0;
                                    if (savedCount == boardModel.words.size()) {
                                        if (wordListener != null) {
                                            wordListener.onBoardFinished(true);
                                        }
                                    }
                                } else {
                                    // A selection that spells no unfound word drops the live trace
                                    // and reports onWrongWord, as an invalid selection does below.
                                    pendingStyle = null;
                                    activeTrace = null;
                                    if (wordListener != null) {
                                        wordListener.onWrongWord();
                                    }
                                }
                            } else {
                                pendingStyle = null;
                                activeTrace = null;
                                if (wordListener != null) {
                                    wordListener.onWrongWord();
                                }
                            }
                        }
                        invalidate();
                    }
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Each setter replaces the previous listener of its kind.
     */
    public void setOnHintLetterListener(HintListener listener) {
        hintListener = listener;
    }

    public void setOnPositionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setOnWordSelectionListener(WordSelectionListener listener) {
        wordListener = listener;
    }
}
