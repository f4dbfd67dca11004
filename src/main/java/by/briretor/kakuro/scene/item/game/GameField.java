/*
 * Shows a kakuro puzzle model as a scaled, pannable board and turns touches and digit-panel calls
 * into edits of the selected empty cell. setPuzzle builds the board through layout and showCell.
 * After that, every edit goes through onCellChanged, which redraws that one cell and calls check
 * to recolour the sums and wrong answers, save progress and notify the completeness listener. The
 * model, the per-cell text arrays and the selection are shared state that clear drops and layout
 * rebuilds, so edits and touches do nothing until a puzzle is set. The board's scale is fitScale
 * times zoom, and moveBoard clamps its position after every pan or zoom.
 */
package by.briretor.kakuro.scene.item.game;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import by.briretor.kakuro.Log;
import by.briretor.kakuro.puzzle.PuzzleModel;
import by.briretor.kakuro.puzzle.PuzzleModel.Cell;
import by.briretor.kakuro.puzzle.PuzzleModel.EmptyCell;
import by.briretor.kakuro.puzzle.PuzzleModel.HintCell;
import by.briretor.kakuro.puzzle.PuzzleValidator;
import by.briretor.kakuro.puzzle.PuzzleValidator.CheckResult;
import by.briretor.kakuro.resource.Game;
import by.briretor.kakuro.resource.atlas.TextureMap;
import by.briretor.kakuro.scene.item.AnswerText;
import by.briretor.kakuro.scene.item.DigitsPanel;
import by.briretor.kakuro.scene.item.TwoTextsLabelFactory;
import by.briretor.kakuro.settings.SettingsManager;

import java.util.List;

import org.andengine.engine.Engine.EngineLock;
import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

/**
 * The puzzle board. Cell backgrounds and borders are drawn by one sprite batch, hint sums are
 * pooled texts from TextCache, and empty cells show an AnswerText once they hold a value or notes.
 * The board is scaled to fit this area; double tap and pinch zoom it, and a drag pans it while
 * zoomed. Changes to the scene graph run under the engine lock, since setPuzzle comes from a
 * background task and reset or hint may come from the UI thread.
 */
public class GameField extends Rectangle {

    private static final String TAG = GameField.class.getSimpleName();

    /**
     * The zoom a double tap jumps to from the fitted view; a double tap while zoomed returns to 1.
     */
    private static final float DOUBLE_TAP_ZOOM = 2f;
    /**
     * Upper bound for pinch zoom; the lower bound is 1, the fitted view.
     */
    private static final float MAX_ZOOM = 3f;

    private static final Color HINT_COLOR = Color.WHITE;
    /**
     * getHintColor keeps a sum white while its line is incomplete, then greys it when the sum is
     * valid or turns it red when it is not.
     */
    private static final Color HINT_COMPLETE_COLOR = new Color(0.55f, 0.55f, 0.55f);
    private static final Color HINT_WRONG_COLOR = new Color(1f, 0.35f, 0.35f);
    private static final Color ANSWER_COLOR = Color.BLACK;
    /**
     * Set by check on the cells the validator reports as wrong, only when the result is MISTAKE.
     */
    private static final Color WRONG_ANSWER_COLOR = new Color(0.85f, 0f, 0f);

    /**
     * value is -1 for a cell without a digit; notes is the cell's live array, note n at n - 1.
     */
    public interface CellSelectionListener {
        void onCellSelected(int value, boolean hasNotes, boolean[] notes);
    }

    public interface NotesModeListener {
        void onModeChanged(boolean notesMode);
    }

    private final Game game;
    private final VertexBufferObjectManager vboManager;
    private final SettingsManager settings;
    private final PuzzleValidator validator = new PuzzleValidator();
    private final int typeIndex;
    /**
     * Pixels a finger may move before a touch counts as a drag; twice this is also the radius
     * within which two taps make a double tap.
     */
    private final float touchSlop;

    private final ITextureRegion hintRegion;
    private final ITextureRegion unusedRegion;
    private final ITextureRegion normalRegion;
    private final ITextureRegion borderLeft;
    private final ITextureRegion borderTop;
    private final ITextureRegion borderRight;
    private final ITextureRegion borderBottom;
    private final Font hintFont;
    private final Font answerFont;
    private final float cellWidth;
    private final float cellHeight;

    /**
     * Origin at the top-left of cell (0, 0); the borders lie outside it at negative coordinates.
     * Children in drawing order: backgrounds, cursor, hint sums, answers.
     */
    private final Entity board = new Entity();
    /**
     * Holds only the single sprite batch that layout builds for all cell backgrounds and border
     * pieces.
     */
    private final Entity backgroundLayer = new Entity();
    private final Entity hintsLayer = new Entity();
    private final Entity answersLayer = new Entity();
    private final CursorSprite cursor;

    private PuzzleValidator.CompletenessListener completenessListener;
    private CellSelectionListener cellSelectionListener;
    private NotesModeListener notesModeListener;
    private DigitsPanel digitsPanel;

    /**
     * Null while no puzzle is set: onAreaTouched then ignores touches and setSelected does
     * nothing.
     */
    private PuzzleModel model;
    /**
     * These three arrays are indexed [y][x] and hold null wherever a cell shows no such text.
     */
    private AnswerText[][] answers;
    private Text[][] upperTexts;
    private Text[][] lowerTexts;
    /**
     * Null means nothing is selected; getSelectedX and getSelectedY then return -1, and the edit
     * methods do nothing.
     */
    private EmptyCell currentCell;
    private boolean notesMode = false;
    /**
     * Set by check once the puzzle is solved; onAreaTouched then ignores all input until clear
     * runs.
     */
    private boolean solved = false;

    /**
     * Board size in unscaled units, including the border pieces on both sides.
     */
    private float boardWidth;
    private float boardHeight;
    /**
     * The scale at which the whole board fits this area; zoomAt multiplies it by zoom.
     */
    private float fitScale = 1f;
    private float zoom = 1f;

    /**
     * Gesture state: the down point in scene coordinates, the previous local point for panning,
     * and the drag and pinch flags, which last until the next ACTION_DOWN.
     */
    private float downX;
    private float downY;
    private float lastLocalX;
    private float lastLocalY;
    private boolean moved;
    private boolean pinched;
    private float pinchDistance;
    /**
     * Time and place of a first tap that could become a double tap; a time of 0 means no tap is
     * pending.
     */
    private long lastTapTime;
    private float lastTapX;
    private float lastTapY;

    public GameField(Game game, float pX, float pY, float pWidth, float pHeight) {
        super(pX, pY, pWidth, pHeight, game.getEngine().getVertexBufferObjectManager());
        this.game = game;
        vboManager = game.getEngine().getVertexBufferObjectManager();
        settings = SettingsManager.getInstance(game.getContext());
        typeIndex = game.getTypeIndex();
        touchSlop = ViewConfiguration.get(game.getContext()).getScaledTouchSlop();
        // The area itself stays invisible; only the board is seen, while the whole rectangle still
        // takes touches.
        setColor(Color.TRANSPARENT);

        TextureMap textureMap = game.getTextureMap();
        hintRegion = textureMap.get("cell_hint.png");
        unusedRegion = textureMap.get("cell_unused.png");
        normalRegion = textureMap.get("cell_normal.png");
        borderLeft = textureMap.get("border_left.png");
        borderTop = textureMap.get("border_top.png");
        borderRight = textureMap.get("border_right.png");
        borderBottom = textureMap.get("border_bottom.png");
        // The digits font is the one LoadCacheTask fills TextCache with, so hint sums come from
        // the pool.
        hintFont = textureMap.getFont("arial_black_digits.ttf");
        answerFont = textureMap.getFont("Berlin Sans FB.ttf");
        // Every cell texture, and the cursor, must share this size: CursorSprite steps by its own.
        cellWidth = normalRegion.getWidth();
        cellHeight = normalRegion.getHeight();

        cursor = new CursorSprite(0, 0, textureMap.get("cell_pressed.png"), vboManager);
        cursor.setVisible(false);
        // Scaling about the board's own origin is what the position math in zoomAt and onTap
        // assumes.
        board.setScaleCenter(0, 0);
        board.attachChild(backgroundLayer);
        board.attachChild(cursor);
        board.attachChild(hintsLayer);
        board.attachChild(answersLayer);
        attachChild(board);

        // Without this registration onAreaTouched receives no events.
        game.getSceneManager().getRootScene().registerTouchArea(this);
    }

    public void setCompletenessListener(PuzzleValidator.CompletenessListener listener) {
        completenessListener = listener;
    }

    public void setCellSelectionListener(CellSelectionListener listener) {
        cellSelectionListener = listener;
    }

    public void setNotesModeListener(NotesModeListener listener) {
        notesModeListener = listener;
    }

    public void setDigitsPanel(DigitsPanel digitsPanel) {
        this.digitsPanel = digitsPanel;
    }

    /**
     * Lays out the model as it is, so a resumed game shows its values and notes, and keeps it as
     * the saved game.
     */
    public void setPuzzle(PuzzleModel model) {
        EngineLock lock = game.getEngine().getEngineLock();
        lock.lock();
        try {
            // The old puzzle's texts and batch are detached before the new ones are built.
            clear();
            layout(model);
            // Colours the sums and any wrong answers of a resumed game. With changed false, check
            // neither saves nor notifies, so the model is saved on the next line instead.
            check(false);
            settings.save(model);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Detaching the hint sums hands them back to TextCache.
     */
    public void reset() {
        EngineLock lock = game.getEngine().getEngineLock();
        lock.lock();
        try {
            clear();
            if (digitsPanel != null) {
                digitsPanel.setEnabled(false);
            }
        } finally {
            lock.unlock();
        }
    }

    private void clear() {
        // The hint layer is emptied first so its sums go back to the pool.
        hintsLayer.detachChildren();
        answersLayer.detachChildren();
        backgroundLayer.detachChildren();
        cursor.setVisible(false);
        currentCell = null;
        model = null;
        answers = null;
        upperTexts = null;
        lowerTexts = null;
        solved = false;
        // Only the zoom factor is reset here; layout sets the board's scale and position anew.
        zoom = 1f;
        // The first tap on a new puzzle cannot pair with a tap on the old one.
        lastTapTime = 0;
    }

    private void layout(PuzzleModel model) {
        this.model = model;
        final int width = model.getWidth();
        final int height = model.getHeight();
        Cell[][] cells = model.getCells();
        answers = new AnswerText[height][width];
        upperTexts = new Text[height][width];
        lowerTexts = new Text[height][width];

        // Capacity is one sprite per cell plus one border piece per cell along each of the four
        // edges. For example, a 5 x 4 puzzle needs 20 + 2 * 9 = 38 sprites.
        SimpleSpriteBatch batch = new SimpleSpriteBatch(normalRegion.getTexture(),
                width * height + 2 * (width + height), vboManager);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float px = x * cellWidth;
                float py = y * cellHeight;
                switch (cells[y][x].getType()) {
                    case HINT:
                        batch.draw(hintRegion, px, py);
                        HintCell hint = (HintCell) cells[y][x];
                        // upper: the horizontal sum, lower: the vertical sum
                        if (hint.hasHorizontalHint()) {
                            upperTexts[y][x] = TwoTextsLabelFactory.createUpperTextSprite(typeIndex, hintsLayer,
                                    px, py, hintRegion, hintFont, String.valueOf(hint.getHorizontalHint()), vboManager);
                        }
                        if (hint.hasVerticalHint()) {
                            lowerTexts[y][x] = TwoTextsLabelFactory.createLowerTextSprite(typeIndex, hintsLayer,
                                    px, py, hintRegion, hintFont, String.valueOf(hint.getVerticalHint()), vboManager);
                        }
                        break;
                    case SOLID:
                        batch.draw(unusedRegion, px, py);
                        break;
                    case EMPTY:
                        batch.draw(normalRegion, px, py);
                        // Draws an answer only if the model already holds a value or notes, as in
                        // a resumed game.
                        showCell(x, y);
                        break;
                }
            }
        }
        // Border pieces run one a cell along each edge.
        for (int x = 0; x < width; x++) {
            // The top border sits above row 0, at y equal to minus its height; the left border
            // sits the same way at negative x.
            batch.draw(borderTop, x * cellWidth, -borderTop.getHeight());
            batch.draw(borderBottom, x * cellWidth, height * cellHeight);
        }
        for (int y = 0; y < height; y++) {
            batch.draw(borderLeft, -borderLeft.getWidth(), y * cellHeight);
            batch.draw(borderRight, width * cellWidth, y * cellHeight);
        }
        // The batch is submitted once, after every draw, before it is attached.
        batch.submit();
        backgroundLayer.attachChild(batch);

        boardWidth = borderLeft.getWidth() + width * cellWidth + borderRight.getWidth();
        boardHeight = borderTop.getHeight() + height * cellHeight + borderBottom.getHeight();
        // The smaller ratio makes both sides fit. For example, an area of 480 x 600 and a board of
        // 300 x 400 give min(1.6, 1.5) = 1.5.
        fitScale = Math.min(getWidth() / boardWidth, getHeight() / boardHeight);
        board.setScale(fitScale);
        // A zero shift only clamps the position; since the board fits at zoom 1, this centres it.
        moveBoard(0, 0);
        Log.d(TAG, "puzzle " + width + " x " + height + " laid out at scale " + fitScale);
    }

    /**
     * The cell's AnswerText is made on the first value or note it has to show.
     */
    private void showCell(int x, int y) {
        // The cell at (x, y) must be EMPTY for this cast; onCellChanged passes the cursor's cell,
        // which setSelected only ever puts on an empty one.
        EmptyCell cell = (EmptyCell) model.getCells()[y][x];
        AnswerText text = answers[y][x];
        if (text == null) {
            if (!cell.hasValue() && !cell.hasNotes()) {
                return;
            }
            text = new AnswerText(x * cellWidth, y * cellHeight, cellWidth, cellHeight, answerFont, vboManager);
            answers[y][x] = text;
            answersLayer.attachChild(text);
        }
        if (cell.hasValue()) {
            // A value replaces any notes drawn earlier in the same AnswerText.
            text.clearNotes();
            text.setText(String.valueOf(cell.getValue()));
        } else {
            // In the notes branch the digit is blanked, and every note is set shown or hidden, so
            // notes removed from the model disappear from the screen.
            text.setText("");
            boolean[] notes = cell.getNotes();
            for (int i = 0; i < notes.length; i++) {
                if (notes[i]) {
                    text.showNote(i + 1);
                } else {
                    text.hideNote(i + 1);
                }
            }
        }
    }

    /**
     * Runs the validator, shows each sum's state and, on a full grid with a mistake, the wrong
     * answers. After a player's change the progress is saved and the listener told; a solved
     * puzzle is not saved and takes no more input.
     */
    private void check(boolean changed) {
        // After validate, the hint colours are read from each hint cell's own complete and valid
        // flags.
        CheckResult result = validator.validate(model);
        Cell[][] cells = model.getCells();
        for (int y = 0; y < model.getHeight(); y++) {
            for (int x = 0; x < model.getWidth(); x++) {
                if (upperTexts[y][x] != null) {
                    HintCell hint = (HintCell) cells[y][x];
                    upperTexts[y][x].setColor(getHintColor(hint.isCompleteHorizontal(), hint.isHorizontalSumValid()));
                }
                if (lowerTexts[y][x] != null) {
                    HintCell hint = (HintCell) cells[y][x];
                    lowerTexts[y][x].setColor(getHintColor(hint.isCompleteVertical(), hint.isVerticalSumValid()));
                }
                if (answers[y][x] != null) {
                    // Every answer is reset to black first, so a corrected answer loses its red.
                    answers[y][x].setColor(ANSWER_COLOR);
                }
            }
        }
        if (result == CheckResult.MISTAKE) {
            List<Point> invalid = validator.getInvalidAnswers(model);
            for (Point point : invalid) {
                // Each Point carries the column in x and the row in y, matching the [y][x]
                // indexing.
                answers[point.y][point.x].setColor(WRONG_ANSWER_COLOR);
            }
        }
        if (changed) {
            // Solving sets solved and clears the selection, so touches stop; the finished puzzle
            // is not saved here.
            if (result == CheckResult.SOLVED) {
                solved = true;
                deselect();
            } else {
                settings.save(model);
            }
            if (completenessListener != null) {
                completenessListener.onPuzzleChecked(result);
            }
        }
    }

    private static Color getHintColor(boolean complete, boolean valid) {
        if (!complete) {
            return HINT_COLOR;
        }
        return valid ? HINT_COMPLETE_COLOR : HINT_WRONG_COLOR;
    }

    private void onCellChanged() {
        // The cursor's cell coordinates always match currentCell, since only setSelected moves
        // both.
        showCell(cursor.getCellX(), cursor.getCellY());
        check(true);
    }

    /**
     * In notes mode the digit becomes a note and the value is cleared; otherwise the notes are
     * cleared and the digit becomes the value.
     */
    public void onDigitSelected(int digit) {
        if (currentCell != null) {
            if (notesMode) {
                currentCell.setValue(EmptyCell.NO_VALUE);
                currentCell.setNote(digit, true);
            } else {
                currentCell.clearNotes();
                currentCell.setValue(digit);
            }
            onCellChanged();
        }
    }

    /**
     * Removes a note in notes mode, or clears the value otherwise, and then redraws and checks as
     * an edit does.
     */
    public void onDigitUnselected(int digit) {
        if (currentCell != null) {
            if (notesMode) {
                currentCell.setNote(digit, false);
            } else {
                currentCell.setValue(EmptyCell.NO_VALUE);
            }
            onCellChanged();
        }
    }

    /**
     * Clears both the value and the notes, then redraws and checks.
     */
    public void erase() {
        if (currentCell != null) {
            currentCell.setValue(EmptyCell.NO_VALUE);
            currentCell.clearNotes();
            onCellChanged();
        }
    }

    /**
     * notes[i] is note i + 1; the cell's value is cleared.
     */
    public void showNotesInCurrentCell(boolean[] notes) {
        if (currentCell != null) {
            currentCell.setValue(EmptyCell.NO_VALUE);
            currentCell.clearNotes();
            for (int i = 0; i < notes.length; i++) {
                currentCell.setNote(i + 1, notes[i]);
            }
            onCellChanged();
        }
    }

    /**
     * Puts the selected cell's answer in. False with no selected cell or when it already holds
     * the answer.
     */
    public boolean hint() {
        // Taken here because hint may be called from the UI thread while the engine draws.
        EngineLock lock = game.getEngine().getEngineLock();
        lock.lock();
        try {
            // A cell that already holds its answer returns false with no redraw and no save.
            if (currentCell == null || currentCell.getValue() == currentCell.getAnswer()) {
                return false;
            }
            currentCell.clearNotes();
            currentCell.setValue(currentCell.getAnswer());
            onCellChanged();
            return true;
        } finally {
            lock.unlock();
        }
    }

    public void setNotesMode(boolean notesMode) {
        // The listener hears only real changes, not repeated calls with the same mode.
        if (this.notesMode != notesMode) {
            this.notesMode = notesMode;
            if (notesModeListener != null) {
                notesModeListener.onModeChanged(notesMode);
            }
        }
    }

    public EmptyCell getCurrentCell() {
        return currentCell;
    }

    public int getSelectedX() {
        return currentCell == null ? -1 : cursor.getCellX();
    }

    public int getSelectedY() {
        return currentCell == null ? -1 : cursor.getCellY();
    }

    /**
     * Moves the selection to an empty cell without telling the listener; other cells are ignored.
     */
    public void setSelected(int x, int y) {
        // Coordinates outside the grid, or a call before any puzzle is set, leave the selection
        // unchanged.
        if (model != null && x >= 0 && y >= 0 && x < model.getWidth() && y < model.getHeight()) {
            Cell cell = model.getCells()[y][x];
            if (cell.getType() == Cell.CellType.EMPTY) {
                currentCell = (EmptyCell) cell;
                cursor.setPosition(x, y);
                cursor.setVisible(true);
                if (digitsPanel != null) {
                    digitsPanel.setEnabled(true);
                }
            }
        }
    }

    /**
     * Called when the puzzle is solved; the digits panel is disabled along with the selection.
     */
    private void deselect() {
        currentCell = null;
        cursor.setVisible(false);
        if (digitsPanel != null) {
            digitsPanel.setEnabled(false);
        }
    }

    /**
     * A tap selects the empty cell under it; a second tap soon after toggles the zoom there. Two
     * fingers pinch the zoom and one finger drags the zoomed board.
     */
    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // With no puzzle or a solved one, the touch is reported as not handled.
        if (model == null || solved) {
            return false;
        }
        MotionEvent motionEvent = pSceneTouchEvent.getMotionEvent();
        // Any event with two or more pointers is a pinch; it never reaches the tap or drag logic.
        if (motionEvent != null && motionEvent.getPointerCount() > 1) {
            pinch(motionEvent);
            return true;
        }
        // Dropping the last distance makes the next pinch start a fresh ratio instead of jumping
        // against an old distance.
        pinchDistance = 0;

        if (pSceneTouchEvent.isActionDown()) {
            downX = pSceneTouchEvent.getX();
            downY = pSceneTouchEvent.getY();
            moved = false;
            pinched = false;
        } else if (pSceneTouchEvent.isActionMove()) {
            // The slop is tested in scene coordinates from the down point, and once moved is set
            // it stays set for the rest of the gesture.
            if (!moved && Math.hypot(pSceneTouchEvent.getX() - downX, pSceneTouchEvent.getY() - downY) > touchSlop) {
                moved = true;
            }
            // Panning happens only while zoomed; at zoom 1 moveBoard would recentre the board
            // anyway.
            if (moved && !pinched && zoom > 1f) {
                moveBoard(pTouchAreaLocalX - lastLocalX, pTouchAreaLocalY - lastLocalY);
            }
        } else if (pSceneTouchEvent.isActionUp()) {
            // A gesture that dragged or pinched at any point is not a tap, even when its last
            // finger lifts without moving.
            if (!moved && !pinched) {
                onTap(pTouchAreaLocalX, pTouchAreaLocalY);
            }
        }
        // Stored on every event, so each move pans by the distance since the previous event.
        lastLocalX = pTouchAreaLocalX;
        lastLocalY = pTouchAreaLocalY;
        return true;
    }

    private void onTap(float localX, float localY) {
        long time = SystemClock.uptimeMillis();
        // A second tap within the platform's double-tap timeout and within 2 * touchSlop of the
        // first toggles the zoom.
        if (time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()
                && Math.hypot(localX - lastTapX, localY - lastTapY) <= touchSlop * 2) {
            // Cleared so a third tap starts a new pair rather than toggling again.
            lastTapTime = 0;
            zoomAt(zoom > 1f ? 1f : DOUBLE_TAP_ZOOM, localX, localY);
        } else {
            lastTapTime = time;
            lastTapX = localX;
            lastTapY = localY;
        }

        // The cell is found after any zoom. zoomAt keeps the tapped point fixed, so the same cell
        // is hit. For example, with the board at x 30, scale 1.5 and a cell width of 40, a tap at
        // 150 gives floor(120 / 60) = column 2.
        float scale = board.getScaleX();
        int x = (int) Math.floor((localX - board.getX()) / (cellWidth * scale));
        int y = (int) Math.floor((localY - board.getY()) / (cellHeight * scale));
        if (x >= 0 && y >= 0 && x < model.getWidth() && y < model.getHeight()
                && model.getCells()[y][x].getType() == Cell.CellType.EMPTY) {
            setSelected(x, y);
            if (cellSelectionListener != null) {
                // The listener gets the live notes array of the cell, not a copy.
                cellSelectionListener.onCellSelected(currentCell.getValue(), currentCell.hasNotes(), currentCell.getNotes());
            }
        }
    }

    private void pinch(MotionEvent motionEvent) {
        pinched = true;
        float x0 = motionEvent.getX(0);
        float y0 = motionEvent.getY(0);
        float x1 = motionEvent.getX(1);
        float y1 = motionEvent.getY(1);
        float distance = (float) Math.hypot(x1 - x0, y1 - y0);
        // The first two-finger event only records the distance; the zero check avoids dividing by
        // zero.
        if (pinchDistance > 0 && distance > 0) {
            float[] focus = convertSceneToLocalCoordinates((x0 + x1) / 2f, (y0 + y1) / 2f);
            // The zoom scales with the finger spread and is clamped to the range 1 to MAX_ZOOM.
            // For example, a zoom of 1 with the fingers going from 200 to 300 pixels apart gives
            // 1.5.
            float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * distance / pinchDistance));
            zoomAt(newZoom, focus[0], focus[1]);
        }
        pinchDistance = distance;
    }

    /**
     * Keeps the board point under (localX, localY) in place while the scale changes.
     */
    private void zoomAt(float newZoom, float localX, float localY) {
        float oldScale = board.getScaleX();
        float newScale = fitScale * newZoom;
        // The board point under localX stays put. For example, with the board at 20, localX at 100
        // and the scale going from 1 to 2, the new position is 100 - 80 * 2 = -60, and the point
        // 80 units from the origin lands at -60 + 160 = 100 again.
        float boardX = localX - (localX - board.getX()) * newScale / oldScale;
        float boardY = localY - (localY - board.getY()) * newScale / oldScale;
        zoom = newZoom;
        board.setScale(newScale);
        board.setPosition(boardX, boardY);
        // The zoomed position may leave a gap at an edge; clamping corrects it.
        moveBoard(0, 0);
    }

    /**
     * Shifts the board, keeping it over the whole area when it is larger and centred when it
     * fits.
     */
    private void moveBoard(float dx, float dy) {
        float scale = board.getScaleX();
        // The board's origin is cell (0, 0), so the border width times the scale is taken off to
        // clamp the board's outer edge.
        float left = board.getX() + dx - borderLeft.getWidth() * scale;
        float top = board.getY() + dy - borderTop.getHeight() * scale;
        left = clamp(left, getWidth() - boardWidth * scale);
        top = clamp(top, getHeight() - boardHeight * scale);
        // The scaled border is added back to turn the clamped outer edge into the origin's
        // position.
        board.setPosition(left + borderLeft.getWidth() * scale, top + borderTop.getHeight() * scale);
    }

    /**
     * min is the area's size less the board's: negative when the board is larger.
     */
    private static float clamp(float value, float min) {
        if (min >= 0) {
            // When the board fits, the spare space is split evenly. For example, an area 480 wide
            // and a board of 300 * 1.5 = 450 give a left edge of 15.
            return min / 2f;
        }
        // When the board is larger, its left edge stays between min and 0, so no gap opens on
        // either side. For example, an area 480 wide and a board 900 wide allow -420 to 0.
        return Math.max(min, Math.min(0f, value));
    }
}
