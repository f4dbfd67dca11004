/*
 * Holds one puzzle's grid and its three cell kinds: solid blocks, hint cells carrying up to two
 * target sums, and empty cells the player fills in. The grid is indexed cells[row][column], with
 * height rows of width columns. PuzzleManager or PuzzleModelAdapter builds it; PuzzleValidator
 * reads the entered values and writes the hint cells' validity flags.
 */
package by.briretor.kakuro.puzzle;

import java.util.Arrays;

public class PuzzleModel {

    private final int width;
    private final int height;
    private final Cell[][] cells;
    private final int groupId;
    private final int puzzleId;

    /**
     * Takes the array as given: the caller supplies height rows of width columns with no null
     * entry, since the validator reads every position.
     */
    public PuzzleModel(int groupId, int puzzleId, int width, int height, Cell[][] cells) {
        this.width = width;
        this.height = height;
        this.cells = cells;
        this.groupId = groupId;
        this.puzzleId = puzzleId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the held array itself, so edits made through it change this model.
     */
    public Cell[][] getCells() {
        return cells;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getPuzzleId() {
        return puzzleId;
    }

    /**
     * getType lets callers branch and cast without instanceof; each subclass returns one fixed
     * kind.
     */
    public static abstract class Cell {
        public enum CellType {
            SOLID, HINT, EMPTY;
        }

        public abstract CellType getType();
    }

    public static class SolidCell extends Cell {
        @Override
        public CellType getType() {
            return CellType.SOLID;
        }

        @Override
        public String toString() {
            return "Solid cell";
        }
    }

    public static class HintCell extends Cell {

        /**
         * Sentinel for a direction with no run; hasHorizontalHint and hasVerticalHint compare
         * against it.
         */
        public static final int NO_HINT = -1;

        private int horizontalHint = NO_HINT;
        private int verticalHint = NO_HINT;
        /**
         * Written by PuzzleValidator: a sum-valid flag is true only when the run is fully filled
         * and adds up to the hint, and a complete flag is true when the run had no blank cell.
         */
        private boolean horizontalSumValid = false;
        private boolean verticalSumValid = false;
        private boolean completeHorizontal = false;
        private boolean completeVertical = false;

        public boolean isHorizontalSumValid() {
            return horizontalSumValid;
        }

        public void setHorizontalSumValid(boolean horizontalSumValid) {
            this.horizontalSumValid = horizontalSumValid;
        }

        public boolean isVerticalSumValid() {
            return verticalSumValid;
        }

        public void setVerticalSumValid(boolean verticalSumValid) {
            this.verticalSumValid = verticalSumValid;
        }

        public void setHorizontalHint(int horizontalHint) {
            this.horizontalHint = horizontalHint;
        }

        public void setVerticalHint(int verticalHint) {
            this.verticalHint = verticalHint;
        }

        public int getHorizontalHint() {
            return horizontalHint;
        }

        public int getVerticalHint() {
            return verticalHint;
        }

        @Override
        public CellType getType() {
            return CellType.HINT;
        }

        @Override
        public String toString() {
            return "H: " + horizontalHint + ", V: " + verticalHint;
        }

        public boolean hasHorizontalHint() {
            return horizontalHint != NO_HINT;
        }

        public boolean hasVerticalHint() {
            return verticalHint != NO_HINT;
        }

        public boolean isCompleteHorizontal() {
            return completeHorizontal;
        }

        public void setCompleteHorizontal(boolean completeHorizontal) {
            this.completeHorizontal = completeHorizontal;
        }

        public boolean isCompleteVertical() {
            return completeVertical;
        }

        public void setCompleteVertical(boolean completeVertical) {
            this.completeVertical = completeVertical;
        }
    }

    public static class EmptyCell extends Cell {

        /**
         * Marks a cell with no entered digit; hasValue compares against it.
         */
        public static final int NO_VALUE = -1;
        /**
         * Nine false flags, one per digit.
         */
        public static final boolean[] NO_NOTES = new boolean[9];

        private int value = NO_VALUE;
        /**
         * Pencil marks, index 0 for digit 1 through index 8 for digit 9.
         */
        private boolean[] notes = new boolean[9];
        /**
         * The solution digit from the puzzle data, which PuzzleValidator.getInvalidAnswers
         * compares with value.
         */
        private final int answer;

        public EmptyCell(int answer) {
            this.answer = answer;
        }

        /**
         * Digits outside 1..9 are ignored; setNote(3, true) sets notes[2].
         */
        public void setNote(int note, boolean marked) {
            if (note > 0 && note <= notes.length) {
                notes[note - 1] = marked;
            }
        }

        /**
         * Returns the live array, so callers see later changes and can alter the notes.
         */
        public boolean[] getNotes() {
            return notes;
        }

        public void clearNotes() {
            Arrays.fill(notes, false);
        }

        @Override
        public String toString() {
            return "Real answer: " + answer + ", user value: " + value;
        }

        public int getAnswer() {
            return answer;
        }

        public int getValue() {
            return value;
        }

        public boolean hasValue() {
            return value != NO_VALUE;
        }

        /**
         * Not range-checked; PuzzleValidator indexes a digit table with value - 1, so only
         * NO_VALUE or 1..9 should be stored.
         */
        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public CellType getType() {
            return CellType.EMPTY;
        }

        /**
         * Stops at the first marked digit.
         */
        public boolean hasNotes() {
            boolean res = false;
            for (boolean note : notes) {
                if (note) {
                    res = true;
                    break;
                }
            }
            return res;
        }
    }
}
