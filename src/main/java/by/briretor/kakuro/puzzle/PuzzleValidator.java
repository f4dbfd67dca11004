/*
 * Checks a PuzzleModel against its hints and reports INCOMPLETE, SOLVED or MISTAKE, also passing
 * the result to an optional listener. isSolved walks every hint cell's horizontal and vertical
 * run, sums the entered digits, looks for repeats, and records on each hint cell whether its run
 * is complete and its sum matches. getInvalidAnswers separately compares each entered digit with
 * the stored answer. Both reuse fields of this object from call to call.
 */
package by.briretor.kakuro.puzzle;

import android.graphics.Point;

import by.briretor.kakuro.puzzle.PuzzleModel.Cell;
import by.briretor.kakuro.puzzle.PuzzleModel.Cell.CellType;
import by.briretor.kakuro.puzzle.PuzzleModel.EmptyCell;
import by.briretor.kakuro.puzzle.PuzzleModel.HintCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PuzzleValidator {

    public enum CheckResult {
        INCOMPLETE, SOLVED, MISTAKE
    }

    public interface CompletenessListener {
        public void onPuzzleChecked(CheckResult result);
    }

    /**
     * Seen-flags for digits 1..9 at indexes 0..8, cleared before each run.
     */
    private final boolean[] digits = new boolean[9];
    private CompletenessListener listener;
    /**
     * Reused by getInvalidAnswers and returned directly, so each call empties the list that an
     * earlier call returned.
     */
    private final List<Point> invalidAnswers = new ArrayList<>();

    public void setCompletenessListener(CompletenessListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the full check, then gives the listener, if one is set, the same result that it
     * returns.
     */
    public CheckResult validate(PuzzleModel model) {
        CheckResult checkResult = isSolved(model);
        if (listener != null) {
            listener.onPuzzleChecked(checkResult);
        }
        return checkResult;
    }

    /**
     * Starts from SOLVED. A run with a blank cell sets INCOMPLETE outright, while a wrong sum or a
     * repeated digit sets MISTAKE only if the result is still SOLVED. So the answer is INCOMPLETE
     * if any run is unfilled, otherwise MISTAKE if any run is wrong, otherwise SOLVED. The scan
     * goes on past either so that every hint cell's flags are refreshed.
     */
    private CheckResult isSolved(PuzzleModel model) {
        CheckResult result = CheckResult.SOLVED;
        final int height = model.getHeight();
        final int width = model.getWidth();
        Cell[][] cells = model.getCells();
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                Cell cell = cells[i][j];
                if (cell.getType() == CellType.HINT) {
                    HintCell hintCell = (HintCell) cell;
                    if (hintCell.hasHorizontalHint()) {
                        Arrays.fill(digits, false);
                        int realSum = 0;
                        boolean horizontalDigitRepeated = false;
                        boolean runComplete = true;
                        // The run is the consecutive empty cells to the right, ending at the first
                        // cell that is not empty or at the grid edge.
                        for (int k = j + 1; k < width; k++) {
                            Cell horizontalCell = cells[i][k];
                            if (horizontalCell.getType() != CellType.EMPTY) {
                                break;
                            }
                            int value = ((EmptyCell) horizontalCell).getValue();
                            // A blank stops the scan of this run early; its sum is not checked and
                            // its valid flag stays false.
                            if (value == EmptyCell.NO_VALUE) {
                                runComplete = false;
                                result = CheckResult.INCOMPLETE;
                                break;
                            }
                            realSum += value;
                            // value - 1 maps digits 1..9 to the flags; a second sighting marks a
                            // repeat, but the digit still counts toward the sum.
                            if (digits[value - 1]) {
                                horizontalDigitRepeated = true;
                            } else {
                                digits[value - 1] = true;
                            }
                        }
                        hintCell.setCompleteHorizontal(runComplete);
                        boolean horizontalSumValid = false;
                        // The flag reflects the sum alone: a run of 4 and 4 under hint 8 is
                        // sum-valid, yet still a mistake because of the repeat.
                        if (runComplete) {
                            if (realSum != hintCell.getHorizontalHint()) {
                                if (result == CheckResult.SOLVED) {
                                    result = CheckResult.MISTAKE;
                                }
                            } else {
                                horizontalSumValid = true;
                                if (horizontalDigitRepeated) {
                                    if (result == CheckResult.SOLVED) {
                                        result = CheckResult.MISTAKE;
                                    }
                                }
                            }
                        }
                        hintCell.setHorizontalSumValid(horizontalSumValid);
                    }

                    if (hintCell.hasVerticalHint()) {
                        Arrays.fill(digits, false);
                        int realSum = 0;
                        boolean verticalDigitRepeated = false;
                        boolean runComplete = true;
                        // Same walk, downward from the cell below, under the same rules as the
                        // horizontal run.
                        for (int k = i + 1; k < height; k++) {
                            Cell verticalCell = cells[k][j];
                            if (verticalCell.getType() != CellType.EMPTY) {
                                break;
                            }
                            int value = ((EmptyCell) verticalCell).getValue();
                            if (value == EmptyCell.NO_VALUE) {
                                runComplete = false;
                                result = CheckResult.INCOMPLETE;
                                break;
                            }
                            realSum += value;
                            if (digits[value - 1]) {
                                verticalDigitRepeated = true;
                            } else {
                                digits[value - 1] = true;
                            }
                        }
                        hintCell.setCompleteVertical(runComplete);
                        boolean verticalSumValid = false;
                        if (runComplete) {
                            if (realSum != hintCell.getVerticalHint()) {
                                if (result == CheckResult.SOLVED) {
                                    result = CheckResult.MISTAKE;
                                }
                            } else {
                                verticalSumValid = true;
                                if (verticalDigitRepeated) {
                                    if (result == CheckResult.SOLVED) {
                                        result = CheckResult.MISTAKE;
                                    }
                                }
                            }
                        }
                        hintCell.setVerticalSumValid(verticalSumValid);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Lists cells whose entered digit differs from the stored answer, as Point(column, row); blank
     * cells are not listed.
     */
    public List<Point> getInvalidAnswers(PuzzleModel model) {
        invalidAnswers.clear();
        final int height = model.getHeight();
        final int width = model.getWidth();
        Cell[][] cells = model.getCells();
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                Cell cell = cells[i][j];
                if (cell.getType() == CellType.EMPTY) {
                    EmptyCell emptyCell = (EmptyCell) cell;
                    if (emptyCell.hasValue() && emptyCell.getValue() != emptyCell.getAnswer()) {
                        invalidAnswers.add(new Point(j, i));
                    }
                }
            }
        }
        return invalidAnswers;
    }
}
