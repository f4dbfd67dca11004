/*
 * Tests PuzzleValidator and EmptyCell on a hand-built 3 x 3 model. The model has a solid corner,
 * column hints of 4 and 8, row hints of 4 and 8, and four white cells whose answers are 1, 3, 3
 * and 5. validatorOutcomes fills the cells through several states and checks four things: the
 * result, the listener's record, the invalid-answer list and each hint's flags. cellNotesAndValue
 * checks how notes are indexed and that notes and value are kept apart.
 */
package by.briretor.kakuro.puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import by.briretor.kakuro.puzzle.PuzzleModel.Cell;
import by.briretor.kakuro.puzzle.PuzzleModel.EmptyCell;
import by.briretor.kakuro.puzzle.PuzzleModel.HintCell;
import by.briretor.kakuro.puzzle.PuzzleModel.SolidCell;
import by.briretor.kakuro.puzzle.PuzzleValidator.CheckResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PuzzleValidatorTest {

	//   .  v4  v8
	//  h4   1   3
	//  h8   3   5
	private final HintCell top = hint(-1, 4), right = hint(-1, 8), row1 = hint(4, -1), row2 = hint(8, -1);
	/**
	 * The constructor argument is the cell's answer; JUnit makes a new instance per test, so each
	 * test starts from blank cells.
	 */
	private final EmptyCell a = new EmptyCell(1), b = new EmptyCell(3), c = new EmptyCell(3), d = new EmptyCell(5);
	private final PuzzleModel model = new PuzzleModel(25, 0, 3, 3, new Cell[][]{
			{new SolidCell(), top, right}, {row1, a, b}, {row2, c, d}});

	@Test
	public void validatorOutcomes() {
		PuzzleValidator validator = new PuzzleValidator();
		// The listener records one result per validate call, so five calls give five entries.
		final List<CheckResult> heard = new ArrayList<CheckResult>();
		validator.setCompletenessListener(new PuzzleValidator.CompletenessListener() {
			public void onPuzzleChecked(CheckResult result) {
				heard.add(result);
			}
		});
		assertEquals(CheckResult.INCOMPLETE, validator.validate(model));
		assertFalse(row1.isCompleteHorizontal());

		// A wrong digit with a blank left is still incomplete; full, it is a mistake listed by place.
		fill(2, 3, 3, -1);
		assertEquals(CheckResult.INCOMPLETE, validator.validate(model));
		// With d = 5 the grid is full: the first row and the first column both sum 5, not 4, so
		// only a is listed, while the second row 3 + 5 = 8 is valid.
		d.setValue(5);
		assertEquals(CheckResult.MISTAKE, validator.validate(model));
		assertEquals(Arrays.asList(new Point(1, 1)), validator.getInvalidAnswers(model));
		assertTrue(row1.isCompleteHorizontal());
		assertFalse(row1.isHorizontalSumValid());
		assertFalse(top.isVerticalSumValid());
		assertTrue(row2.isHorizontalSumValid());

		// Right sums built of repeated digits are a mistake too.
		fill(2, 2, 2, 6);
		// 2 + 2 = 4, 2 + 6 = 8, 2 + 2 = 4, 2 + 6 = 8: every sum matches, but the first row and
		// column repeat 2.
		assertEquals(CheckResult.MISTAKE, validator.validate(model));
		assertTrue(row1.isHorizontalSumValid() && top.isVerticalSumValid());

		// The answers 1, 3, 3, 5 give 4 and 8 across and 4 and 8 down.
		fill(1, 3, 3, 5);
		assertEquals(CheckResult.SOLVED, validator.validate(model));
		assertTrue(validator.getInvalidAnswers(model).isEmpty());
		assertTrue(row1.isHorizontalSumValid() && row2.isHorizontalSumValid()
				&& top.isVerticalSumValid() && right.isVerticalSumValid());
		assertEquals(Arrays.asList(CheckResult.INCOMPLETE, CheckResult.INCOMPLETE, CheckResult.MISTAKE,
				CheckResult.MISTAKE, CheckResult.SOLVED), heard);
	}

	/** Note n is index n - 1 of the notes, other numbers are ignored; notes and value are apart. */
	@Test
	public void cellNotesAndValue() {
		// 0 and 10 are ignored, 1 sets index 0 and 9 sets index 8.
		for (int note : new int[]{0, 1, 9, 10}) {
			a.setNote(note, true);
		}
		assertArrayEquals(new boolean[]{true, false, false, false, false, false, false, false, true}, a.getNotes());
		// Setting a value keeps the notes; they are cleared only by clearNotes.
		a.setValue(4);
		assertTrue(a.hasValue() && a.hasNotes());
		a.clearNotes();
		a.setValue(EmptyCell.NO_VALUE);
		assertFalse(a.hasNotes() || a.hasValue());
	}

	/**
	 * Values go to a, b, c, d, that is top-left, top-right, bottom-left and bottom-right.
	 */
	private void fill(int... values) {
		EmptyCell[] cells = {a, b, c, d};
		for (int i = 0; i < cells.length; i++) {
			cells[i].setValue(values[i]);
		}
	}

	private static HintCell hint(int horizontal, int vertical) {
		HintCell cell = new HintCell();
		cell.setHorizontalHint(horizontal);
		cell.setVerticalHint(vertical);
		return cell;
	}
}
