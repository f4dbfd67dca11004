/*
 * Builds a six-block puzzle proto, converts it with PuzzleModelAdapter and checks the resulting
 * PuzzleModel: its ids and size, its hint cells, solid corners and white cell answers. It then
 * fills every white cell with its answer and expects the validator to report SOLVED. A second
 * build under group 26 is expected to return null. Finally HintsStore.getHints is checked against
 * the three hint SKUs, an unknown SKU and null.
 */
package by.briretor.kakuro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import by.briretor.kakuro.puzzle.PuzzleModel;
import by.briretor.kakuro.puzzle.PuzzleModel.Cell;
import by.briretor.kakuro.puzzle.PuzzleModel.Cell.CellType;
import by.briretor.kakuro.puzzle.PuzzleModel.EmptyCell;
import by.briretor.kakuro.puzzle.PuzzleModel.HintCell;
import by.briretor.kakuro.puzzle.PuzzleModelAdapter;
import by.briretor.kakuro.puzzle.PuzzleValidator;
import by.briretor.kakuro.serialization.proto.BlockProto.Block;
import by.briretor.kakuro.serialization.proto.BlockProto.Block.Orientation;
import by.briretor.kakuro.serialization.proto.PuzzleProto.Puzzle;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library calls PuzzleModelAdapter.buildPuzzleModel and HintsStore.getHints. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

	@Test
	public void adapterBuildsSolvableModelAndHintsStoreMapsSkus() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Each block is x, y, orientation, hint, then answers. The four blocks at the top form a 2
		// x 2 white square at columns and rows 1 to 2, with the crossing answers agreeing: (2,2)
		// is 5 in both the row sum 3+5 and the column sum 3+5. The two blocks at (3,3) add two
		// whites right of it and two below it, 8 in all, and reach index 5, so the model is 6 x 6.
		Puzzle puzzle = Puzzle.newBuilder()
				.addBlocks(block(0, 1, Orientation.HORIZONTAL, 4, 1, 3))
				.addBlocks(block(0, 2, Orientation.HORIZONTAL, 8, 3, 5))
				.addBlocks(block(1, 0, Orientation.VERTICAL, 4, 1, 3))
				.addBlocks(block(2, 0, Orientation.VERTICAL, 8, 3, 5))
				.addBlocks(block(3, 3, Orientation.HORIZONTAL, 3, 1, 2))
				.addBlocks(block(3, 3, Orientation.VERTICAL, 4, 3, 1)).build();
		PuzzleModelAdapter adapter = new PuzzleModelAdapter();
		PuzzleModel model = adapter.buildPuzzleModel(ctx, 25, 7, puzzle);
		assertEquals(Arrays.asList(25, 7, 6, 6), Arrays.asList(model.getGroupId(), model.getPuzzleId(),
				model.getWidth(), model.getHeight()));
		Cell[][] cells = model.getCells();
		// Cells are indexed [y][x]: cells[4][3] is the first white below the hint at x 3, y 3,
		// whose vertical answers start with 3.
		HintCell both = (HintCell) cells[3][3];
		assertEquals(3, both.getHorizontalHint());
		assertEquals(4, both.getVerticalHint());
		// The hint at x 0, y 1 heads only a horizontal block, so it carries no vertical hint.
		assertFalse(((HintCell) cells[1][0]).hasVerticalHint());
		assertEquals(CellType.SOLID, cells[0][0].getType());
		assertEquals(CellType.SOLID, cells[5][5].getType());
		int white = 0;
		for (Cell[] row : cells) {
			for (Cell cell : row) {
				if (cell instanceof EmptyCell) {
					((EmptyCell) cell).setValue(((EmptyCell) cell).getAnswer());
					white++;
				}
			}
		}
		assertEquals(8, white);
		assertEquals(5, ((EmptyCell) cells[2][2]).getAnswer());
		assertEquals(3, ((EmptyCell) cells[4][3]).getAnswer());
		assertEquals(PuzzleValidator.CheckResult.SOLVED, new PuzzleValidator().validate(model));
		assertNull(adapter.buildPuzzleModel(ctx, 26, 0, puzzle));

		// The three SKUs give 5, 15 and 30, and an unknown SKU and null both fall back to 5.
		assertEquals(Arrays.asList(5, 15, 30, 5, 5), Arrays.asList(HintsStore.getHints(Consts.SKU_HINTS_1),
				HintsStore.getHints(Consts.SKU_HINTS_2), HintsStore.getHints(Consts.SKU_HINTS_3),
				HintsStore.getHints("unknown"), HintsStore.getHints(null)));
	}

	/**
	 * The answers are boxed Integer varargs so that Arrays.asList yields the List<Integer> that
	 * addAllAnswers takes.
	 */
	private static Block block(int x, int y, Orientation orientation, int hint, Integer... answers) {
		return Block.newBuilder().setX(x).setY(y).setOrientation(orientation).setHint(hint)
				.addAllAnswers(Arrays.asList(answers)).build();
	}
}
