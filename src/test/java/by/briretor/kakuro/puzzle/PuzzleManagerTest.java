/*
 * Checks PuzzleManager against the packaged puzzles and against its native archive calls. The
 * first test lets the app reach the menu under GameDriver and then loads each puzzle of each
 * group. It checks each puzzle's size against the group resources and its cell layout. It fills
 * every white cell with its answer and expects SOLVED. The second test calls the private native
 * methods by reflection with a missing file and slices outside the archive, then reloads the
 * archive.
 */
package by.briretor.kakuro.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import by.briretor.kakuro.GameDriver;
import by.briretor.kakuro.R;
import by.briretor.kakuro.puzzle.PuzzleModel.Cell;
import by.briretor.kakuro.puzzle.PuzzleModel.Cell.CellType;
import by.briretor.kakuro.puzzle.PuzzleModel.EmptyCell;
import by.briretor.kakuro.puzzle.PuzzleModel.HintCell;
import by.briretor.kakuro.puzzle.PuzzleValidator.CheckResult;
import by.briretor.kakuro.scene.MenuScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PuzzleManagerTest {

	/** The started game's loader initialized the manager; every puzzle of every group decodes and solves. */
	@Test
	public void everyPuzzleOfEveryGroupLoadsAndSolves() {
		GameDriver driver = new GameDriver();
		try {
			driver.waitForScene(MenuScene.class);
			PuzzleManager manager = PuzzleManager.getInstance(driver.activity);
			Resources res = driver.activity.getResources();
			int[] ids = res.getIntArray(R.array.puzzle_group_ids);
			int[] widths = res.getIntArray(R.array.puzzle_group_width);
			int[] heights = res.getIntArray(R.array.puzzle_group_height);
			PuzzleValidator validator = new PuzzleValidator();
			for (int g = 0; g < ids.length; g++) {
				int count = manager.getPuzzlesCount(ids[g]);
				// Each group must hold more than three puzzles.
				assertTrue("group " + ids[g], count > 3);
				for (int p = 0; p < count; p++) {
					String name = ids[g] + "/" + p;
					PuzzleModel model = manager.loadPuzzle(ids[g], p);
					assertNotNull(name, model);
					assertEquals(name, widths[g], model.getWidth());
					assertEquals(name, heights[g], model.getHeight());
					// A freshly loaded puzzle holds no values, so it validates as INCOMPLETE.
					assertEquals(name, CheckResult.INCOMPLETE, validator.validate(model));
					Cell[][] cells = model.getCells();
					for (int y = 0; y < model.getHeight(); y++) {
						for (int x = 0; x < model.getWidth(); x++) {
							if (cells[y][x].getType() == CellType.EMPTY) {
								// Every white cell lies in a horizontal and a vertical run.
								int l = x, u = y;
								while (cells[y][--l].getType() == CellType.EMPTY);
								while (cells[--u][x].getType() == CellType.EMPTY);
								// The walks left and up stop at the first non-white cell, for
								// example x = 3 with white cells at 1 and 2 stops at l = 0. Row 0
								// and column 0 must hold no white cell, or the index drops below
								// zero. The cast fails if that neighbour is not a HintCell.
								assertTrue(name, ((HintCell) cells[y][l]).hasHorizontalHint());
								assertTrue(name, ((HintCell) cells[u][x]).hasVerticalHint());
								EmptyCell cell = (EmptyCell) cells[y][x];
								// Filling each white cell with its stored answer lets the final
								// check confirm that the answers satisfy every sum.
								cell.setValue(cell.getAnswer());
							}
						}
					}
					assertEquals(name, CheckResult.SOLVED, validator.validate(model));
				}
				// Index count is one past the last puzzle and loads nothing.
				assertNull(manager.loadPuzzle(ids[g], count));
			}
		} finally {
			driver.close();
		}
	}

	/** The native archive's error paths: a missing file or a slice outside the archive gives nothing. */
	@Test
	public void nativeArchiveRefusesMissingFileAndOutsideSlices() {
		// The singleton's lock keeps a closed game's destroyAsync from running in between.
		PuzzleManager manager = PuzzleManager.getInstance(RuntimeEnvironment.getApplication());
		synchronized (manager) {
			// After a failed unpack no bytes can be read, not even a single one at offset 0.
			assertFalse(unpack(manager, "/no/such.apk", 0, 10));
			assertNull(bytes(manager, 0, 1));
			String apk = ReflectionHelpers.getField(manager, "apkFilePath");
			// The manager's own archive path is read by reflection; a 100-byte slice of it
			// unpacks, and reads must stay inside it.
			assertTrue(unpack(manager, apk, 0, 100));
			assertEquals(100, bytes(manager, 0, 100).length);
			// Offset 1 with length 100 would end at byte 101, past the slice, and a negative
			// offset is refused too.
			assertNull(bytes(manager, 1, 100));
			assertNull(bytes(manager, -1, 2));
			// A slice ending at Integer.MAX_VALUE lies beyond the file and fails.
			assertFalse(unpack(manager, apk, Integer.MAX_VALUE - 10, 10));
			// Reloading through the manager's own method must succeed, leaving the shared
			// singleton with its whole archive instead of the test's slices.
			assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(manager, "loadArchive"));
		}
	}

	/**
	 * Calls the private unpackNative by reflection.
	 */
	private static boolean unpack(PuzzleManager manager, String file, int offset, int length) {
		return ReflectionHelpers.<Boolean>callInstanceMethod(manager, "unpackNative",
				ClassParameter.from(String.class, file), ClassParameter.from(int.class, offset),
				ClassParameter.from(int.class, length));
	}

	/**
	 * Calls the private getBytesNative by reflection; null means the requested range was refused.
	 */
	private static byte[] bytes(PuzzleManager manager, int offset, int length) {
		return ReflectionHelpers.callInstanceMethod(manager, "getBytesNative",
				ClassParameter.from(int.class, offset), ClassParameter.from(int.class, length));
	}
}
